package oracle.ucp.jdbc;

/**
 * Stand-in for the connection pool's factory (oracle.ucp.jdbc.PoolDataSourceFactory).
 */
public final class PoolDataSourceFactory {

	private PoolDataSourceFactory() {
	}

	/**
	 * @return A new, empty pool
	 */
	public static PoolDataSource getPoolDataSource() {
		return new PoolDataSourceImpl();
	}
}
