package oracle.dbtools.common.ucp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.ucp.jdbc.LabelableConnection;

/**
 * What is done to a pooled connection when it is handed back.
 */
public enum ConnectionCleanupMode {
	/** Nothing. */
	NONE,
	/** Close the proxy session. */
	DISPOSE,
	/** Reset the session's package state (the default). */
	RECYCLE;

	/**
	 * @return The mode recorded in the connection's cleanup label; {@link #RECYCLE} when there is
	 *         none
	 */
	public static ConnectionCleanupMode from(Connection conn) throws SQLException {
		// Connections that cannot carry labels, or carry no cleanup label, get RECYCLE.
		if (conn instanceof LabelableConnection) {
			Properties labels = ((LabelableConnection) conn).getConnectionLabels();
			String mode = labels == null ? null : labels.getProperty(Connections.CLEANUP_LABEL);
			if (mode != null) {
				// valueOf is case sensitive and throws IllegalArgumentException for text that
				// names no constant.
				return valueOf(mode);
			}
		}
		return RECYCLE;
	}
}
