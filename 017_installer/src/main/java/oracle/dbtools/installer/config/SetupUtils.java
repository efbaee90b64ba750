package oracle.dbtools.installer.config;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;

/**
 * Steps shared by the installer's commands: their install parameters and the passwords they ask
 * for.
 */
final class SetupUtils {

	private SetupUtils() {
	}

	/**
	 * @return the install parameters of a command: silent ({@code --silent}) or interactive, from
	 *         {@code --parameterFile} (else {@code params/ords_params.properties} beside the
	 *         archive), logging to {@code --logDir}
	 */
	static Map<String, String> getInstallerParameters(Path war, Map<String, Object> values) throws IOException {
		return getInstallerParameters(war, values, null);
	}

	/**
	 * @param typeKey the option naming the install type ({@code simple} or {@code advanced}), null
	 *                when {@code --silent} decides it
	 */
	static Map<String, String> getInstallerParameters(Path war, Map<String, Object> values, String typeKey)
			throws IOException {
		boolean silent = Boolean.TRUE.equals(values.get("silent"));
		String type = typeKey != null ? (String) values.get(typeKey) : silent ? "simple" : "advanced";
		return InstallParams.getInstallParameters(war == null ? null : war.toFile(), type,
				(String) values.get("parameterFile"), (String) values.get("logDir"), "simple".equals(type));
	}

	/**
	 * @return true when the user name or password is missing and a terminal is there to ask for them
	 */
	static boolean promptForMissingParam(Map<String, String> installParams, String userKey, String passwordKey) {
		return (NullOrEmpty.nullOrEmpty(installParams.get(userKey))
				|| NullOrEmpty.nullOrEmpty(installParams.get(passwordKey))) && Console.instance() != null;
	}

	/**
	 * Sets the password of a database user that the install creates, kept in its stored form ("@"
	 * and the hidden text): the one given, else the one typed twice on the terminal.
	 *
	 * @param ask ask even when a password is given
	 */
	static void settingPassword(Console console, Map<String, String> installParams, String user, String key,
			boolean ask, boolean silentMode) throws InstallerException {
		String password = installParams.get(key);
		if (!ask && !NullOrEmpty.nullOrEmpty(password)) {
			if (!password.startsWith("@")) {
				installParams.put(key, "@" + Passwords.goingOut(password));
			}
			return;
		}
		if (console == null) {
			throw new InstallerException(silentMode ? SetupMessages.format("ERR_MISSING_PARAM", key)
					: SetupMessages.getString("ERR_NO_CONSOLE"));
		}
		installParams.put(key, PROMPT_USER_PASSWORD.prompt(console, user));
	}

	private static final Setting PROMPT_USER_PASSWORD = Setting.setting("PROMPT_USER_PASSWORD", null, null, true);
}
