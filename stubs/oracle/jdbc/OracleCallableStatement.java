package oracle.jdbc;

import java.sql.CallableStatement;

/**
 * Stand-in for the database maker's callable statement extension
 * (oracle.jdbc.OracleCallableStatement): the stand-in driver's callable statements implement it.
 */
public interface OracleCallableStatement extends OraclePreparedStatement, CallableStatement {
}
