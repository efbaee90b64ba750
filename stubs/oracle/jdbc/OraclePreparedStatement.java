package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stand-in for the database maker's prepared statement extension
 * (oracle.jdbc.OraclePreparedStatement): the stand-in driver's prepared statements implement it.
 */
public interface OraclePreparedStatement extends OracleStatement, PreparedStatement {

	/** Binds a text of any length as a CLOB. */
	void setStringForClob(int parameterIndex, String value) throws SQLException;
}
