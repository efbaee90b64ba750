package oracle.dbtools.sqlcl.commands.dg;

/**
 * Database versions the Data Guard commands test against.
 */
public final class DgConstants {

	/** The oldest database version whose broker the commands can drive. */
	public static final DgDBVersion MIN_COMPATIBLE_VERSION = new DgDBVersion(19, 0);

	/** From this version on the broker has the dbms_drs property and enable routines. */
	public static final DgDBVersion VERSION_21_0 = new DgDBVersion(21, 0);

	private DgConstants() {
	}
}
