package oracle.jdbc.driver;

/**
 * Part of the stand-in for the database maker's server: the constants of the package
 * DBMS_DB_VERSION, read in {@code begin ? := SYS.DBMS_DB_VERSION.VERSION; end;}. The stand-in
 * answers as release 19.0.
 */
public final class DbmsDbVersion {

	private DbmsDbVersion() {
	}

	/** The major release. */
	public static void version(PackageCall call) {
		call.result(VERSION);
	}

	/** The release within the major one. */
	public static void release(PackageCall call) {
		call.result(RELEASE);
	}

	static final int VERSION = 19;
	static final int RELEASE = 0;
}
