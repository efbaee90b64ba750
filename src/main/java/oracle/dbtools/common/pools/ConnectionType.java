package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulatorUrl;
import oracle.dbtools.common.ucp.JDBCTypes;
import oracle.jdbc.OracleConnection;

/**
 * The kind of database behind a connection.
 */
public enum ConnectionType {
	/** the database maker's database */
	ORACLE,
	/** an emulation of it, reached through an emulator URL */
	EMULATOR,
	/** any other database */
	OTHER;

	/**
	 * @return true when a pool connection can open a proxy session for a schema
	 */
	public boolean supportsSchemaProxy() {
		// Only ORACLE qualifies, so an EMULATOR connection gets no proxy session even though it is
		// an OracleConnection.
		return this == ORACLE;
	}

	/**
	 * @return true when the connection is of this kind
	 */
	public boolean matches(Connection conn) {
		return type(conn) == this;
	}

	/**
	 * @return the kind of the connection: an {@link OracleConnection} is ORACLE, or EMULATOR when
	 *         its URL is an emulator URL; any other is OTHER
	 */
	public static ConnectionType type(Connection conn) {
		// A connection that JDBCTypes does not count as an OracleConnection is OTHER, whatever its
		// URL.
		if (!JDBCTypes.isInstanceOf(OracleConnection.class, conn)) {
			return OTHER;
		}
		try {
			return OracleEmulatorUrl.isValid(conn.getMetaData().getURL()) ? EMULATOR : ORACLE;
		} catch (SQLException e) {
			// When the URL cannot be read, the connection counts as ORACLE rather than EMULATOR.
			return ORACLE;
		}
	}
}
