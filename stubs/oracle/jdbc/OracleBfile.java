package oracle.jdbc;

import java.sql.SQLException;

/**
 * Stand-in for the database maker's BFILE locator type (oracle.jdbc.OracleBfile), with only the
 * members this program calls.
 */
public interface OracleBfile {

	boolean isOpen() throws SQLException;

	void close() throws SQLException;
}
