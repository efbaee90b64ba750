package oracle.dbtools.instanceapi;

import javax.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * This is a token that must be sent along with requests to the Instance REST APIs.
 */
public abstract class InstanceAPISettings {

	/**
	 * Settings are global, so every pool shares one token, and undocumented, so they stay out of
	 * published configuration docs. Only this field is annotated with Provides; the header setting
	 * below is not.
	 */
	@Provides
	@Named("instance.api.token")
	private static final ConfigurationSetting _TOKEN_NAME = ConfigurationSetting.setting("ORDS_INSTANCE_AUTH_TOKEN")
			.modify()
			.global(true)
			.status(ConfigurationStatus.UNDOCUMENTED)
			.build();

	/**
	 * This is a header that must be sent along with requests to the Instance REST APIs to contain the
	 * value of {@link #_TOKEN_NAME}.
	 */
	@Named("instance.api.header")
	private static final ConfigurationSetting _HEADER_NAME = ConfigurationSetting
			.setting("X-ORDS-Instance-Auth-Token")
			.modify()
			.global(true)
			.status(ConfigurationStatus.UNDOCUMENTED)
			.build();

}
