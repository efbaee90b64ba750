package oracle.schema.analysis.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

import oracle.schema.analysis.log.AnalysisLogger;

/**
 * Names and counts of the analysed tables. A name is kept as the database stores it: a plain
 * upper-case identifier bare, any other name in double quotes.
 */
public class SQLOperations {

	/**
	 * Names the database stores unquoted: an upper-case letter first, then upper-case letters,
	 * digits, '_', '$' or '#'.
	 */
	private static final Pattern PLAIN = Pattern.compile("[A-Z][A-Z0-9_$#]*");

	/**
	 * An identifier in any case, or double quotes around at least one character that is neither a
	 * quote nor NUL.
	 */
	private static final Pattern SIMPLE = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*|\"[^\"\\x00]+\"");

	public static String getOwner(Connection conn) throws SQLException {
		return conn.getSchema();
	}

	/**
	 * @return the name, in double quotes unless it is a plain upper-case identifier or already
	 *         quoted
	 */
	public static String addDoubleQuoteForOracle(String name) {
		// Null, empty, already quoted and plain names pass unchanged. The length check keeps a
		// lone '"' from counting as quoted. Example: SALES stays SALES, while Sales becomes
		// "Sales".
		if (name == null || name.isEmpty() || (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
				|| PLAIN.matcher(name).matches()) {
			return name;
		}
		return "\"" + name + "\"";
	}

	/**
	 * @return the name without its surrounding double quotes, as a bind value
	 */
	public static String removeDoubleQuoteForPrepareStatement(String name) {
		// Only one pair of outer quotes is removed: "\"A\"" gives A. A lone '"' is returned as it
		// is.
		if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1);
		}
		return name;
	}

	/**
	 * @return the name when it is a simple SQL name (an identifier, or any text in double quotes),
	 *         else null
	 */
	public static String sanitizeSimpleSqlName(Connection conn, String name) {
		if (name == null) {
			return null;
		}
		// Surrounding blanks are dropped both before matching and from the returned name.
		String trimmed = name.trim();
		return SIMPLE.matcher(trimmed).matches() ? trimmed : null;
	}

	/**
	 * @return the owner of a name {@code OWNER.TABLE}, or null when the name is not qualified
	 */
	public static String getUserFromTableName(String table) {
		if (table == null) {
			return null;
		}
		// A dot inside double quotes belongs to the name, not to the owner separator. Example:
		// "\"A.B\".C" gives "\"A.B\"", and "AB" gives null.
		boolean quoted = false;
		for (int i = 0; i < table.length(); i++) {
			char c = table.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == '.' && !quoted) {
				return table.substring(0, i);
			}
		}
		return null;
	}

	/**
	 * @return the table's name for a query: a name {@code OWNER.TABLE} as it is
	 */
	private static String tableName(String table) {
		// An unqualified name is quoted where needed; a qualified one is used exactly as given.
		return getUserFromTableName(table) == null ? addDoubleQuoteForOracle(table) : table;
	}

	public static long getRowCount(Statement stmt, String table) throws SQLException {
		try (ResultSet rs = stmt.executeQuery("select count(*) from " + tableName(table))) {
			return rs.next() ? rs.getLong(1) : 0;
		}
	}

	/**
	 * Counts the distinct values of each column in one pass.
	 *
	 * @param columnName the columns from index 1 on (index 0 unused)
	 * @param rowCount the table's rows, or -1 when not known
	 * @return the counts by column index, with the table's row count at index 0 and at the end
	 */
	public static long[] getTableColumnDistinctCounts(Connection conn, String table, String[] columnName,
			long rowCount) throws SQLException {
		// One slot more than columnName. Index 0 and the last slot both take the row count.
		// Example: three names (index 0 unused) give [rows, d1, d2, rows].
		long[] counts = new long[columnName.length + 1];
		StringBuilder query = new StringBuilder("select count(*)");
		for (int i = 1; i < columnName.length; i++) {
			query.append(", count(distinct ").append(addDoubleQuoteForOracle(columnName[i])).append(')');
		}
		query.append(" from ").append(tableName(table));
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query.toString())) {
			// When no result row comes back, every count stays 0.
			if (rs.next()) {
				counts[0] = rs.getLong(1);
				for (int i = 1; i < columnName.length; i++) {
					// Result column 1 is count(*), so the count for name i is in result column i +
					// 1.
					counts[i] = rs.getLong(i + 1);
				}
			}
		}
		counts[counts.length - 1] = counts[0];
		// A negative rowCount means unknown and is never compared.
		if (rowCount >= 0 && rowCount != counts[0]) {
			AnalysisLogger.logDebug("Row count of " + table + " changed from " + rowCount + " to " + counts[0]);
		}
		return counts;
	}
}
