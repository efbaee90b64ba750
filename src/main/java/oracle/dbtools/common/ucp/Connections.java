/*
 * Manages the lifecycle and labels of pooled JDBC connections, mostly Oracle UCP ones. Connection
 * labels record the container, schema and cleanup mode as sorted Properties, and callback() hands
 * these to a LabelingCallback that gets this instance. close() is the return path: a connection
 * that is already closed is marked invalid, while an open one has its client info cleared and is
 * reset according to its cleanup mode. Either way it is then closed, and a runtime failure evicts
 * it. A shared instance using the global log backs getInstance().
 */
package oracle.dbtools.common.ucp;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.common.concurrent.RetryStrategy;
import oracle.dbtools.common.logging.GlobalLog;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;
import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.jdbc.LabelableConnection;
import oracle.ucp.jdbc.ValidConnection;

@Provides
public class Connections {

	/*
	 * Keys that our connection labeling system understands
	 */
	static final String SCHEMA_LABEL = "oracle.dbtools.jdbc.label.schema";
	static final String CONTAINER_LABEL = "oracle.dbtools.jdbc.label.container";
	static final String CLEANUP_LABEL = "oracle.dbtools.jdbc.label.cleanup";
	static final String CDB_ROOT = "CDB$ROOT";

	/*
	 * Assigned costs
	 */
	static final int CLEANUP_MODE_COST = 1;
	static final int CONTAINER_SWITCH_COST = 7;
	static final int PROXY_CONNECT_COST = 11;

	/*
	 * Client info. keys
	 */
	private static final String ACTION = "OCSID.ACTION";
	private static final String CLIENT_ID = "OCSID.CLIENTID";
	private static final String ECID = "OCSID.ECID";
	private static final String MODULE = "OCSID.MODULE";

	@Inject
	public Connections(Log log) {
		this.log = log;
	}

	public ConnectionLabelingCallback callback(RetryStrategy retries,
			Set<String> schemaBlacklist) {
		return new LabelingCallback(log, this, retries, schemaBlacklist);
	}

	/**
	 * For a null or NONE mode the same labels object comes back; otherwise the cleanup label goes
	 * into a new SortedProperties built from labels, not into labels itself.
	 */
	Properties cleanupModeLabel(Properties labels, ConnectionCleanupMode mode) {
		if (mode == null || ConnectionCleanupMode.NONE == mode) {
			return labels;
		}
		Properties modified = new SortedProperties(labels);
		modified.put(CLEANUP_LABEL, mode.toString());
		return modified;
	}

	/**
	 * Close errors are only logged. A RuntimeException from any step evicts the connection, so a
	 * half-cleaned session is never reused.
	 */
	public void close(Connection conn) {
		Objects.requireNonNull(conn);
		try {
			if (isClosed(conn)) {
				markInvalid(conn);
			} else {
				cleanup(conn);
			}

			try {
				conn.close();
			} catch (SQLException e) {
				log.fine(e);
			} catch (Throwable e) {
				log.warning(e);
			}
		} catch (RuntimeException e) {
			log.fine(e);
			evict(conn);
		}
	}

	/**
	 * False for null and for any connection that is not an Oracle connection.
	 */
	public boolean isProxied(Connection conn) {
		if (conn != null && JDBCTypes.isInstanceOf(OracleConnection.class, conn)) {
			return JDBCTypes.downcast(conn, OracleConnection.class).isProxySession();
		}
		return false;
	}

	/**
	 * Null arguments are left out: label("PDB1", null) holds only the container key.
	 */
	public Properties label(String container, String schema) {

		Properties label = new SortedProperties();

		if (container != null) {
			label.put(CONTAINER_LABEL, container);
		}
		if (schema != null) {
			label.put(SCHEMA_LABEL, schema);
		}

		return label;
	}

	/**
	 * Erase client info. entries from the database session
	 */
	public void purgeClientInfo(Connection conn) {
		if (JDBCTypes.isInstanceOf(OracleConnection.class, conn)) {

			try {
				conn.setClientInfo(CLIENT_ID, null);
				conn.setClientInfo(ACTION, null);
				conn.setClientInfo(MODULE, null);
				conn.setClientInfo(ECID, null);
			} catch (SQLException e) {
				log.fine(e);
			}
		}
	}

	/**
	 * Drops the schema label after closing the proxy session, because the connection no longer
	 * runs as that schema. Returns true only for an Oracle connection whose close did not throw.
	 */
	boolean closeProxySession(Connection conn) {
		try {
			if (JDBCTypes.isInstanceOf(OracleConnection.class, conn)) {
				JDBCTypes.downcast(conn, OracleConnection.class).close(OracleConnection.PROXY_SESSION);
				if (conn instanceof LabelableConnection) {
					((LabelableConnection) conn).removeConnectionLabel(Connections.SCHEMA_LABEL);
				}
				return true;
			}
		} catch (SQLException e) {
			log.fine(e);
		}
		return false;
	}

	/**
	 * Marking invalid before close makes the pool discard the connection rather than reuse it.
	 */
	void evict(Connection conn) {
		try {
			markInvalid(conn);
			conn.close();
		} catch (SQLException e) {
			log.fine(e);
		}
	}

	/**
	 * A SQLException during the check counts as invalid, while non-ValidConnection types count as
	 * valid.
	 */
	boolean isInvalid(Connection conn) {
		if (conn instanceof ValidConnection) {
			try {
				return !((ValidConnection) conn).isValid();
			} catch (SQLException e) {
				log.fine(e);
				return true;
			}
		}
		return false;
	}

	void markInvalid(Connection conn) {
		Objects.requireNonNull(conn);
		if (conn instanceof ValidConnection) {
			try {
				((ValidConnection) conn).setInvalid();
			} catch (SQLException e) {
				log.fine(e);
			} catch (Throwable e) {
				log.warning(e);
			}
		}
	}

	void setContainer(Connection conn, String container) throws SQLException {
		if (container != null && JDBCTypes.isInstanceOf(OracleConnection.class, conn)) {

			// double any quote so the name stays inside the quoted identifier
			String text = MessageFormat.format(SET_CONTAINER, container.replace("\"", "\"\""));

			try (PreparedStatement stmt = conn.prepareStatement(text)) {
				stmt.execute();
				// Switching to CDB$ROOT, in any case, removes the container label, so root is
				// treated as having no container; any other name is recorded as the label.
				if (CDB_ROOT.equalsIgnoreCase(container)) {
					((LabelableConnection) conn).removeConnectionLabel(Connections.CONTAINER_LABEL);
				} else {
					((LabelableConnection) conn).applyConnectionLabel(Connections.CONTAINER_LABEL, container);
				}
			}
		}
	}

	/**
	 * Returns "unknown" for a null connection or when the metadata lookup fails.
	 */
	String url(Connection conn) {
		String url = "unknown";
		if (conn != null) {
			try {
				url = conn.getMetaData().getURL();
			} catch (SQLException e) {
				url = "unknown";
			}
		}

		return url;
	}

	private void cleanup(Connection conn) {
		purgeClientInfo(conn);
		if (JDBCTypes.isInstanceOf(OracleConnection.class, conn) && conn instanceof LabelableConnection) {
			try {
				// DISPOSE closes only the proxy session, NONE does nothing, and every other mode
				// runs the package reset, which also commits.
				ConnectionCleanupMode mode = ConnectionCleanupMode.from(conn);

				switch (mode) {
				case DISPOSE:
					closeProxySession(conn);
					break;
				case NONE:
					break;
				default:
					resetPackageState(conn);
					break;
				}
			} catch (SQLException e) {
				log.fine(e);
			}
		} else {
			// Support commonly used drivers
			try {
				// Non-Oracle connections get no reset; only drivers whose name starts with "MySQL"
				// are committed.
				if (conn != null && conn.getMetaData().getDriverName().startsWith("MySQL")) {
					conn.commit();
				}
			} catch (SQLException e) {
				log.fine(e);
			}
		}
	}

	/**
	 * If the check itself fails, the connection is treated as open, so close() goes on to clean it
	 * up.
	 */
	private boolean isClosed(Connection conn) {
		try {
			return conn.isClosed();
		} catch (SQLException e) {
			log.fine(e);
			return false;
		}
	}

	private void resetPackageState(Connection conn) throws SQLException {
		try (CallableStatement stmt = conn.prepareCall(PKG_RESET_STMT)) {
			stmt.execute();
		}
	}

	public static Connections getInstance() {
		return INSTANCE;
	}

	private static final Connections INSTANCE = new Connections(GlobalLog.getInstance());

	/**
	 * Unlike the block in ConnectionCleanup, this one also commits after reinitializing package
	 * state.
	 */
	private static final String PKG_RESET_STMT = "begin\n" //
			+ " dbms_session.modify_package_state(dbms_session.reinitialize);\n" //
			+ " commit; \n" //
			+ "end;";

	private static final String SET_CONTAINER = "alter session set container = \"{0}\"";

	private final Log log;
}
