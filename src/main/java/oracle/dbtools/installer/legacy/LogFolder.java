package oracle.dbtools.installer.legacy;

import java.io.File;
import java.io.IOException;

/**
 * The folder of the installer's log and restart files: the one given with {@code --logDir}, else
 * {@code logs} beside the program's archive. It is made when missing.
 */
final class LogFolder {

	private LogFolder() {
	}

	/**
	 * @return the folder's path, ending with the file separator
	 */
	static String getLogFolder(String folder) throws IOException {
		return folder(new File(folder));
	}

	static String getLogFolder(File war) throws IOException {
		return folder(new File(war.getAbsoluteFile().getParentFile(), "logs"));
	}

	private static String folder(File folder) throws IOException {
		// An existing folder is kept as it is. mkdirs also makes any missing parent folders, and
		// if it fails the install stops.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create the log folder " + folder);
		}
		// The trailing separator lets callers append a file name directly, e.g. "/opt/x/logs/" +
		// "install.log".
		return folder.getAbsolutePath() + File.separator;
	}
}
