package oracle.dbtools.common.install;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * File permissions for installer files.
 */
public final class InstallerFilePermission {

	/**
	 * A parameter file may hold encoded passwords, so only its owner may read and write it. File
	 * systems without POSIX permissions are left as they are.
	 */
	public static void parameterFilePermision(Path file) throws IOException {
		try {
			Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
		} catch (UnsupportedOperationException e) {
			// Without POSIX permissions, read access is taken from everyone and then given back to
			// the owner only. Write access is not changed, and the boolean results are not
			// checked.
			file.toFile().setReadable(false, false);
			file.toFile().setReadable(true, true);
		}
	}

	private InstallerFilePermission() {
	}
}
