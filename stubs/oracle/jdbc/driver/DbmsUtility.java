package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the database maker's server: the routines of the package DBMS_UTILITY
 * that the program calls, run through {@link PackageCall}. Procedures and packages are those of
 * the view ALL_PROCEDURES of {@code database.sql}.
 */
public final class DbmsUtility {

	private DbmsUtility() {
	}

	/**
	 * NAME_RESOLVE(name, context, schema, part1, part2, dblink, part1_type, object_number): resolves
	 * a name {@code [schema.][package.]procedure} (unquoted parts in upper case) as the session
	 * sees it: {@code a.b} is first the package a of the session's schema, then the procedure b of
	 * the schema a, then the package a of another owner. Gives the owner, the package (part1, of
	 * type 9) or null, the procedure (part2; part1_type 7 for a procedure, 8 for a function of no
	 * package) and a number of the object.
	 *
	 * @throws SQLException ORA-06564 when no such procedure exists
	 */
	public static void nameResolve(PackageCall call) throws SQLException {
		// The context argument is never read, though NAME_RESOLVE uses it to choose what kinds of
		// object the name may resolve to.
		final Object name = call.arg(0, "name");
		final List<String> parts = name == null ? null : parts(name.toString());
		final Connection conn = call.connection();
		final String schema = conn.getSchema();
		String[] found = null;
		if (parts != null && parts.size() == 1) {
			found = find(conn, "OWNER = ? AND OBJECT_NAME = ? AND PROCEDURE_NAME IS NULL", schema, parts.get(0));
		} else if (parts != null && parts.size() == 2) {
			found = find(conn, "OWNER = ? AND OBJECT_NAME = ? AND PROCEDURE_NAME = ?", schema, parts.get(0), parts.get(1));
			if (found == null) {
				found = find(conn, "OWNER = ? AND OBJECT_NAME = ? AND PROCEDURE_NAME IS NULL", parts.get(0), parts.get(1));
			}
			if (found == null) {
				found = find(conn, "OBJECT_NAME = ? AND PROCEDURE_NAME = ?", parts.get(0), parts.get(1));
			}
		} else if (parts != null && parts.size() == 3) {
			found = find(conn, "OWNER = ? AND OBJECT_NAME = ? AND PROCEDURE_NAME = ?", parts.get(0), parts.get(1),
					parts.get(2));
		}
		if (found == null) {
			throw new SQLException("ORA-06564: object " + name + " does not exist", "42000", 6564);
		}
		final boolean packaged = found[2] != null;
		call.out(2, "schema", found[0]);
		call.out(3, "part1", packaged ? found[1] : null);
		call.out(4, "part2", packaged ? found[2] : found[1]);
		call.out(5, "dblink", null);
		call.out(6, "part1_type", BigDecimal.valueOf(packaged ? 9 : "FUNCTION".equals(found[3]) ? 8 : 7));
		// This is a hash of owner and name, not the object's number in the dictionary that
		// NAME_RESOLVE gives.
		call.out(7, "object_number", BigDecimal.valueOf(Math.abs((found[0] + "." + found[1]).hashCode())));
	}

	/**
	 * @return owner, object name, procedure name and object type of the first procedure of
	 *         ALL_PROCEDURES that the condition selects; null when there is none
	 */
	private static String[] find(Connection conn, String condition, String... values) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(
				"SELECT OWNER, OBJECT_NAME, PROCEDURE_NAME, OBJECT_TYPE FROM PUBLIC.ALL_PROCEDURES WHERE " + condition
						+ " ORDER BY OWNER")) {
			for (int i = 0; i < values.length; i++) {
				stmt.setString(i + 1, values[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) }
						: null;
			}
		}
	}

	/**
	 * @return the parts of a dotted name: a quoted part as written, an unquoted one in upper case;
	 *         null when a part is empty
	 */
	private static List<String> parts(String name) {
		final List<String> parts = new ArrayList<>();
		final StringBuilder part = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i <= name.length(); i++) {
			final char c = i < name.length() ? name.charAt(i) : '.';
			if (c == '"') {
				quoted = !quoted;
			} else if (c == '.' && !quoted) {
				if (part.toString().trim().isEmpty()) {
					return null;
				}
				parts.add(part.toString().trim());
				part.setLength(0);
			} else {
				part.append(quoted ? c : Character.toUpperCase(c));
			}
		}
		return parts;
	}
}
