package oracle.schema.analysis.util;

/**
 * Names made from JDBC source strings.
 */
public class JDBCString {

	/**
	 * @return the source string with every character that a file name can't hold turned into '_'
	 */
	public static String combineNameFromJDBCString(String jdbcString) {
		// Each character outside letters, digits, '.', '_' and '-' becomes one '_': "a:b@c/d"
		// gives "a_b_c_d".
		return jdbcString.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
