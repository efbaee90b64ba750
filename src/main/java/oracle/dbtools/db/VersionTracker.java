package oracle.dbtools.db;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;

/**
 * Tells whether the database of a connection is of a release in a range.
 */
public final class VersionTracker {

	private VersionTracker() {
	}

	/**
	 * @return true when the database's release (major.minor) lies between the lowest and the
	 *         highest given, both included; false when it cannot be read
	 */
	public static boolean checkVersion(DefaultConnectionIdentifier id, Version highest, Version lowest) {
		try {
			// Only major and minor are compared; a patch level is not read.
			DatabaseMetaData md = id.getConnection().getMetaData();
			Version db = new Version(md.getDatabaseMajorVersion() + "." + md.getDatabaseMinorVersion());
			// The highest release is the second argument and the lowest the third, the reverse of
			// the usual order.
			return db.compareTo(lowest) >= 0 && db.compareTo(highest) <= 0;
		} catch (SQLException e) {
			Logger.getLogger(VersionTracker.class.getName()).log(Level.FINE, e.getMessage(), e);
			return false;
		}
	}
}
