package oracle.dbtools.jdbc.pools;

/**
 * Completes a newly made pool, e.g. with the resource modules and privileges of its folder.
 */
public interface JDBCPoolFilter {

	/**
	 * Leaves the pool as it is.
	 */
	JDBCPoolFilter NONE = pool -> pool;

	/**
	 * Its result is what JDBCPoolCache stores, so it may return the same pool or another.
	 */
	JDBCPool filter(JDBCPool pool);
}
