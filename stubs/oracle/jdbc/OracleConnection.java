package oracle.jdbc;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for the database maker's JDBC connection extension (oracle.jdbc.OracleConnection),
 * with only the members this program calls. The stand-in driver's connections implement it.
 */
public interface OracleConnection extends Connection {

	/** close(int) flag: end only the proxy session, keeping the physical connection. */
	int PROXY_SESSION = 1;

	/** openProxySession type: proxy by user name. */
	int PROXYTYPE_USER_NAME = 1;

	/** openProxySession property: the user to proxy as. */
	String PROXY_USER_NAME = "PROXY_USER_NAME";

	/**
	 * @return true while a proxy session is open on this connection
	 */
	boolean isProxySession();

	/**
	 * Open a session as another user over this connection.
	 */
	void openProxySession(int type, Properties props) throws SQLException;

	/**
	 * Close the connection, or with {@link #PROXY_SESSION} only its proxy session.
	 */
	void close(int flags) throws SQLException;

	/**
	 * @return An array of the named SQL collection type (e.g. a table of VARCHAR2) holding the
	 *         elements, to bind as a parameter
	 */
	Array createOracleArray(String typeName, Object elements) throws SQLException;

	/**
	 * Cancel the statement running on this connection.
	 */
	void cancel() throws SQLException;

	/** startup mode: open the instance for every user. */
	enum DatabaseStartupMode {
		/**
		 * The driver's own enum also has FORCE and RESTRICT; this stub offers only this mode.
		 */
		NO_RESTRICTION
	}

	/** shutdown mode: end at once, after the sessions' transactions, or (after close and dismount) the last step. */
	enum DatabaseShutdownMode {
		/**
		 * The driver's own enum also has CONNECT, TRANSACTIONAL and TRANSACTIONAL_LOCAL, which
		 * this stub leaves out.
		 */
		ABORT, IMMEDIATE, FINAL
	}

	/** Start the instance (over a prelim SYSDBA connection). */
	void startup(DatabaseStartupMode mode) throws SQLException;

	/** Shut the instance down (over a SYSDBA connection). */
	void shutdown(DatabaseShutdownMode mode) throws SQLException;
}
