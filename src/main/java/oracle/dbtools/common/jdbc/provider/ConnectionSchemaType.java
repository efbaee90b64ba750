package oracle.dbtools.common.jdbc.provider;

import oracle.dbtools.common.config.db.DataSourceIdentifier;

/**
 * As which user a connection for a schema is made.
 */
public enum ConnectionSchemaType {
	/** the pool's own user */
	POOL,
	/** the pool's user, in a proxy session for the schema */
	PROXY,
	/** the schema's own user, with its password */
	DIRECT;

	/**
	 * @return DIRECT when the identifier carries the schema's password, PROXY when it names a
	 *         schema only, else POOL
	 */
	public static ConnectionSchemaType of(DataSourceIdentifier id) {
		if (id.schema() == null) {
			// With no schema the pool's user is used, even if a password is set.
			return POOL;
		}
		// A schema with a password connects as itself; without one, through a proxy session.
		return id.password() != null ? DIRECT : PROXY;
	}
}
