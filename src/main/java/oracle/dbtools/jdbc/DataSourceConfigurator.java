package oracle.dbtools.jdbc;

import java.sql.SQLException;

import oracle.ucp.jdbc.PoolDataSource;

/**
 * Completes a pool's data source with what its plain settings do not hold, such as the password
 * kept in a wallet.
 */
public interface DataSourceConfigurator {
	/**
	 * JDBCPool calls this after setting URL, user and password, so it can override them, and
	 * before the first connection.
	 */
	void configure(PoolDataSource dataSource) throws SQLException;
}
