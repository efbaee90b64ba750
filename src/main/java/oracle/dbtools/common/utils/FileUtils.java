package oracle.dbtools.common.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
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
		// The length check keeps a bare root separator, such as "/", rather than emptying it.
		return folder.length() > 1 && folder.endsWith(File.separator) ? folder.substring(0, folder.length() - 1)
				: folder;
	}

	/** @return the path of a {@code file:} URL; any other name as it is */
	public static String decodeIfFile(String name) {
		if (name != null && name.startsWith("file:")) {
			// URI.create and Paths.get throw IllegalArgumentException on a malformed or non-file
			// URI.
			return Paths.get(URI.create(name)).toString();
		}
		return name;
	}

	/**
	 * @return a connection to the file of that name (relative to the run's working folder) or URL,
	 *         or null when there is no such file
	 */
	public static URLConnection getFile(ScriptRunnerContext ctx, String name) {
		try {
			String path = decodeIfFile(name);
			// The scheme needs at least two characters, so a drive path like "C:/x" is opened as a
			// file, not as a URL.
			if (path.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:/.*")) { //$NON-NLS-1$
				return new URL(path).openConnection();
			}
			File file = new File(ctx.prependCD(path));
			return file.isFile() ? file.toURI().toURL().openConnection() : null;
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}
}
