/*
 * Declares the db.credentialsSource setting, named by the same key that
 * DirectConnectionCredentialsSource.from reads. The setting is typed as
 * DirectConnectionCredentialsSource, defaults to POOL and carries a message-bundle description.
 * The key string is public so readers and the declaration cannot drift apart.
 */
package oracle.dbtools.common.pools;

import javax.inject.Named;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class PoolSettings {

	public static final String DIRECT_CONNECTION_CREDENTIALS_SOURCE =
		"db.credentialsSource";

	@Named (DIRECT_CONNECTION_CREDENTIALS_SOURCE)
	private static final ConfigurationSetting
	
		_DIRECT_CONNECTION_CREDENTIALS_SOURCE =
	
		ConfigurationSetting.setting(
			DirectConnectionCredentialsSource.class,
			DirectConnectionCredentialsSource.POOL,
			DbCommonMessages.from( "DIRECT_CONNECTION_CREDENTIALS_SOURCE_DESCRIPTION" ) );

}
