package oracle.schema.analysis;

/**
 * The DDL of the in-database analysis package. The analysis runs on the database's own package when
 * it is there; this program does not carry the package's body, so nothing is installed and the
 * analysis takes its Java path.
 */
public class PLSQLPackageDDLString {

	public static String getDDLString() {
		return "";
	}
}
