package oracle.dbtools.installer.conn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The local SYSDBA connection through the native client and the operating system's
 * authentication (bequeath), switched to the container {@code use.pdbname} when given.
 */
public final class BequeathConnect {

	private BequeathConnect(Builder b) {
		this.log = b.log;
		// Null when connectionParameters was never called; the container switch is then skipped.
		this.params = b.params;
	}

	public static Builder builder(Log log) {
		return new Builder(log);
	}

	/**
	 * @param autoCommit the connection's auto-commit
	 * @return the connection, null when none can be made (the failure is logged)
	 */
	public Connection getBequeathConnection(boolean autoCommit) {
		Properties props = new Properties();
		// Signs in as SYSDBA through operating system authentication, so no user name or password
		// is sent.
		props.put("internal_logon", "sysdba");
		Connection conn = null;
		try {
			// The oci8 URL with nothing after "@" needs the native client and a local instance.
			conn = DriverManager.getConnection("jdbc:oracle:oci8:@", props);
			// Set before the container switch, so the switch runs under the chosen auto-commit
			// mode.
			conn.setAutoCommit(autoCommit);
			String pdbName = params == null ? null : params.get("use.pdbname");
			if (!NullOrEmpty.nullOrEmpty(pdbName)) {
				try (Statement stmt = conn.createStatement()) {
					// The name is quoted by enquote rather than concatenated raw.
					stmt.executeUpdate("ALTER SESSION SET CONTAINER = " + InstallUtils.enquote(pdbName));
				}
			}
			return conn;
		} catch (SQLException e) {
			log.warning(SetupMessages.format("ERR_BEQUEATH_CONN_FAILED", e.getMessage()));
			// A failure after connecting, such as in the container switch, closes the half-set-up
			// connection so it is not leaked.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ignored) {
					// the failure above is the one reported
				}
			}
			// Callers have to handle null, since no exception escapes.
			return null;
		}
	}

	public static final class Builder {

		Builder(Log log) {
			this.log = log;
		}

		public Builder connectionParameters(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public BequeathConnect build() {
			return new BequeathConnect(this);
		}

		private final Log log;
		private Map<String, String> params;
	}

	private final Log log;
	private final Map<String, String> params;
}
