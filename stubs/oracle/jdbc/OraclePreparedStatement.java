package oracle.jdbc;

import java.sql.PreparedStatement;

/**
 * Stand-in for the database maker's prepared statement extension
 * (oracle.jdbc.OraclePreparedStatement): the stand-in driver's prepared statements implement it.
 */
public interface OraclePreparedStatement extends OracleStatement, PreparedStatement {
}
