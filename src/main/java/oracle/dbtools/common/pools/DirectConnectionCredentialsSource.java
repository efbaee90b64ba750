/*
 * Reads db.credentialsSource from configuration, defaulting to POOL, and upper-cases it to select
 * POOL or REQUEST. Any other value makes valueOf throw IllegalArgumentException.
 */
package oracle.dbtools.common.pools;

import oracle.dbtools.plugin.api.conf.Configuration;

public enum DirectConnectionCredentialsSource {

	POOL,
	REQUEST;

	public static DirectConnectionCredentialsSource from(
		Configuration conf ) {

		final String value =
			conf.get(
				PoolSettings.DIRECT_CONNECTION_CREDENTIALS_SOURCE,
				POOL.name() );
		
		return DirectConnectionCredentialsSource.valueOf(
			value.toUpperCase() );
		
	}
	
}
