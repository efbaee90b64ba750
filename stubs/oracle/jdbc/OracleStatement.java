package oracle.jdbc;

import java.sql.Statement;

/**
 * Stand-in for the database maker's statement extension (oracle.jdbc.OracleStatement): the
 * stand-in driver's statements implement it.
 */
public interface OracleStatement extends Statement {
}
