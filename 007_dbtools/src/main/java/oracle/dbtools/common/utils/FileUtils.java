package oracle.dbtools.common.utils;

import java.io.File;
import java.net.URI;
import java.nio.file.Paths;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * File names of the script engine's commands.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/** @return the working folder of the run, without a trailing separator */
	public static String getCWD(ScriptRunnerContext ctx) {
		String folder = ctx.prependCD("");
		return folder.length() > 1 && folder.endsWith(File.separator) ? folder.substring(0, folder.length() - 1)
				: folder;
	}

	/** @return the path of a {@code file:} URL; any other name as it is */
	public static String decodeIfFile(String name) {
		if (name != null && name.startsWith("file:")) {
			return Paths.get(URI.create(name)).toString();
		}
		return name;
	}
}
