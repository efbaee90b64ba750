package oracle.dbtools.jdbc.pools;

/**
 * Lists the pools that are configured, so that they can be checked at start-up.
 */
public interface JDBCPoolEnumerator {
	/**
	 * May be empty, in which case no pool is checked at start-up.
	 */
	Iterable<JDBCPoolLocator> poolLocators();
}
