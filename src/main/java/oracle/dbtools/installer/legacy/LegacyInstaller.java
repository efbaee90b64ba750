package oracle.dbtools.installer.legacy;

import java.nio.file.Path;
import java.util.Map;

/**
 * Runs the installer step that the install parameter {@code installer} names: on the containers of
 * a container database ({@code cdb.install}, {@code cdb.upgrade}, ...) or on the database itself.
 */
public final class LegacyInstaller {

	private LegacyInstaller() {
	}

	/**
	 * @param war the program's archive; its folder holds the default log folder
	 */
	public static void process(Path war, Map<String, String> installParams) throws Exception {
		String installer = installParams.get("installer");
		// A null installer value, or any value without the "cdb." prefix, goes to the non-CDB
		// path. The prefix check is case-sensitive.
		if (installer != null && installer.startsWith("cdb.")) {
			LegacyInstallerCDB.CDBProcessing(war.toFile(), installParams);
		} else {
			InstallerNonCDB.nonCDBProcessing(war.toFile(), installParams);
		}
	}
}
