package oracle.ucp.jdbc;

import java.sql.SQLException;

/**
 * Stand-in for the connection pool's validity interface (oracle.ucp.jdbc.ValidConnection), with
 * only the members this program calls.
 */
public interface ValidConnection {

	boolean isValid() throws SQLException;

	void setInvalid() throws SQLException;
}
