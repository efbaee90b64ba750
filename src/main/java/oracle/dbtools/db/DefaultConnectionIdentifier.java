package oracle.dbtools.db;

import java.sql.Connection;

/**
 * Names a connection for the caches that are kept by database ({@link VersionTracker}).
 */
public final class DefaultConnectionIdentifier {

	private final Connection connection;

	private DefaultConnectionIdentifier(Connection connection) {
		this.connection = connection;
	}

	/** @return the identifier of the connection */
	public static DefaultConnectionIdentifier createIdentifier(Connection connection) {
		// A new identifier on every call; with no equals or hashCode of its own, two identifiers
		// of one connection are not equal.
		return new DefaultConnectionIdentifier(connection);
	}

	/** @return the connection identified */
	public Connection getConnection() {
		return connection;
	}
}
