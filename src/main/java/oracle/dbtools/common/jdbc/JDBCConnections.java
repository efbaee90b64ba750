package oracle.dbtools.common.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What kind of database a connection reaches.
 */
public final class JDBCConnections {

	private JDBCConnections() {
	}

	/**
	 * @return true when the connection's JDBC driver is the MySQL driver
	 */
	public static boolean isMySQL(Connection conn) throws SQLException {
		String driver = conn.getMetaData().getDriverName();
		// Matched by driver-name prefix; a driver that reports no name counts as not MySQL.
		return driver != null && driver.startsWith("MySQL");
	}
}
