package oracle.jdbc;

import java.sql.ResultSet;

/**
 * Stand-in for the database maker's result set extension (oracle.jdbc.OracleResultSet): the
 * stand-in driver's result sets implement it.
 */
public interface OracleResultSet extends ResultSet {
}
