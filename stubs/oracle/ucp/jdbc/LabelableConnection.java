package oracle.ucp.jdbc;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for the connection pool's labelled connection (oracle.ucp.jdbc.LabelableConnection),
 * with only the members this program calls.
 */
public interface LabelableConnection {

	void applyConnectionLabel(String key, String value) throws SQLException;

	void removeConnectionLabel(String key) throws SQLException;

	/**
	 * @return The connection's labels, empty when there are none
	 */
	Properties getConnectionLabels() throws SQLException;
}
