package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.common.immutables.ImmutableMap;

/**
 * What running a resource's call gives back.
 */
public interface JDBCResourcesProvider {

	/**
	 * The values of a call's parameters after it ran, by name in lower case.
	 */
	interface CallResults {
		/**
		 * Keys are lower case, so a name in any other case misses.
		 */
		ImmutableMap<String, Object> parameters();
	}
}
