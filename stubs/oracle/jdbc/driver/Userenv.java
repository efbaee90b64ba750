package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Part of the stand-in for the database maker's server: {@code sys_context('userenv', name)}, made
 * a Java alias by {@code database.sql}. Each stand-in database is a non-container database, so
 * {@code con_id} is 0 and {@code con_name} is the database's name.
 */
public final class Userenv {

	private Userenv() {
	}

	/**
	 * @return The session attribute; null for a namespace other than USERENV
	 * @throws SQLException ORA-02003 for a parameter this stand-in does not know
	 */
	public static String sysContext(Connection conn, String namespace, String parameter) throws SQLException {
		if (!"USERENV".equalsIgnoreCase(namespace)) {
			return null;
		}
		switch (parameter == null ? "" : parameter.toUpperCase(Locale.ROOT)) {
		case "CON_ID":
			return "0";
		case "CON_NAME":
		case "DB_NAME":
		case "SERVICE_NAME":
			return value(conn, "DATABASE()");
		case "CDB_NAME":
			return null; // not a container database
		case "SESSION_USER":
		case "CURRENT_USER":
			return value(conn, "COALESCE(" + JdbcProxy.SESSION_USER_VARIABLE + ", SESSION_USER)");
		case "PROXY_USER":
			return value(conn, "CASE WHEN " + JdbcProxy.SESSION_USER_VARIABLE + " IS NULL THEN NULL ELSE SESSION_USER END");
		case "CURRENT_SCHEMA":
			return value(conn, "CURRENT_SCHEMA");
		case "SESSIONID":
			return value(conn, "SESSION_ID()");
		// Parameters such as HOST or OS_USER also throw here, unlike Oracle, which returns their
		// values.
		default:
			throw new SQLException("ORA-02003: invalid USERENV parameter: " + parameter, "22023", 2003);
		}
	}

	private static String value(Connection conn, String expression) throws SQLException {
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT " + expression)) {
			rs.next();
			return rs.getString(1);
		}
	}
}
