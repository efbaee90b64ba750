package oracle.dbtools.installer;

import java.util.ArrayList;
import java.util.List;

/**
 * The scripts of one installer step for one team, in the order they run, as a script descriptor
 * under {@code db/} lists them; and where their log goes.
 */
public class Scripts {

	/**
	 * The list is kept as given and getScripts returns it, so changes to it show in both places.
	 */
	Scripts(String folder, String scriptType, List<ScriptInfo> scripts) {
		this.folder = folder;
		this.scriptType = scriptType;
		this.scripts = scripts;
	}

	/**
	 * @return the folder below {@code db/} holding the scripts, ending with "/"
	 */
	public String getFolder() {
		return folder;
	}

	public List<ScriptInfo> getScripts() {
		return scripts;
	}

	/**
	 * @return the name that the log file carries: the step's type, or the names given to
	 *         {@link #setLogName(String...)}
	 */
	public String getScriptType() {
		return scriptType;
	}

	/**
	 * @param names the parts of the log file's name, such as the installer step and the team, joined
	 *              with "_"
	 */
	public void setLogName(String... names) {
		// Null and empty names are dropped, so no doubled or trailing "_" appears: ("install",
		// null, "core") gives "install_core".
		List<String> parts = new ArrayList<>();
		for (String name : names) {
			if (name != null && !name.isEmpty()) {
				parts.add(name);
			}
		}
		// This replaces the step type that getScriptType returned before.
		scriptType = String.join("_", parts);
	}

	/**
	 * @return the log folder, ending with the file separator
	 */
	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	/**
	 * One script: its file name, the folder it is in when not the team's, the message shown when it
	 * completes, and its arguments ({@code &1}, {@code &2}, ...).
	 */
	public static class ScriptInfo {

		/**
		 * args is kept as given; its order is the order of &1, &2, ...
		 */
		ScriptInfo(String name, String filePath, String nlsDescription, List<String> args) {
			this.name = name;
			this.filePath = filePath;
			this.nlsDescription = nlsDescription;
			this.args = args;
		}

		public String getName() {
			return name;
		}

		public String getFilePath() {
			return filePath;
		}

		public String getNLSDescription() {
			return nlsDescription;
		}

		public List<String> getArgs() {
			return args;
		}

		private final String name;
		private final String filePath;
		private final String nlsDescription;
		private final List<String> args;
	}

	private final String folder;
	private final List<ScriptInfo> scripts;
	private String scriptType;
	/**
	 * Starts as "" rather than null, so prepending it to a file name before setLogPath gives just
	 * the name.
	 */
	private String logPath = "";
}
