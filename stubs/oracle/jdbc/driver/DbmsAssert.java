package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the database maker's server: the functions of the package DBMS_ASSERT
 * that queries call, made Java aliases in the schema DBMS_ASSERT by {@code database.sql}. Each
 * returns its input when it names what it should, else raises the maker's error.
 */
public final class DbmsAssert {

	private DbmsAssert() {
	}

	/**
	 * @return The name, when it is that of an existing schema (compared as given)
	 * @throws SQLException ORA-44001 for any other text
	 */
	public static String schemaName(Connection conn, String name) throws SQLException {
		if (name == null || !exists(conn, "SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", name)) {
			throw new SQLException("ORA-44001: invalid schema", "42000", 44001);
		}
		return name;
	}

	/**
	 * @return The name, when it is a qualified SQL name ({@code [schema.]object}, each part quoted
	 *         or not) of an existing table, view or sequence
	 * @throws SQLException ORA-44002 for any other text
	 */
	public static String sqlObjectName(Connection conn, String name) throws SQLException {
		final List<String> parts = name == null ? null : parts(name);
		if (parts == null || parts.isEmpty() || parts.size() > 2) {
			throw new SQLException("ORA-44002: invalid object name", "42000", 44002);
		}
		String schema = parts.size() == 2 ? parts.get(0) : conn.getSchema();
		String object = parts.get(parts.size() - 1);
		// Only tables, views and sequences count here, whereas DBMS_ASSERT.SQL_OBJECT_NAME also
		// accepts other existing objects, such as packages and procedures.
		if (!exists(conn, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
				+ " UNION ALL SELECT 1 FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = ? AND SEQUENCE_NAME = ?",
				schema, object, schema, object)) {
			throw new SQLException("ORA-44002: invalid object name", "42000", 44002);
		}
		return name;
	}

	/**
	 * @return The parts of a dotted name: a quoted part as written, an unquoted one in upper case;
	 *         null when the text is no such name
	 */
	private static List<String> parts(String name) {
		List<String> parts = new ArrayList<>();
		int i = 0;
		while (true) {
			if (i < name.length() && name.charAt(i) == '"') {
				int end = name.indexOf('"', i + 1);
				if (end <= i + 1) {
					return null;
				}
				parts.add(name.substring(i + 1, end));
				i = end + 1;
			} else {
				int end = i;
				while (end < name.length() && (Character.isLetterOrDigit(name.charAt(end)) || "_$#".indexOf(name.charAt(end)) >= 0)) {
					end++;
				}
				if (end == i || !Character.isLetter(name.charAt(i))) {
					return null;
				}
				parts.add(name.substring(i, end).toUpperCase(Locale.ROOT));
				i = end;
			}
			if (i == name.length()) {
				return parts;
			}
			if (name.charAt(i) != '.') {
				return null;
			}
			i++;
		}
	}

	private static boolean exists(Connection conn, String sql, String... values) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setString(i + 1, values[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next();
			}
		}
	}
}
