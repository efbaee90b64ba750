package oracle.dbtools.conf;

import javax.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class ConfSettings {
	
	
    /** 
     * <p>Setting to instruct the use of secure credentials.
     * </p>
     */
	public static final String USE_WALLET = "conf.use.wallet"; 

	/** 
     * <p>Setting name for disabling the configuration servlet.
     * </p>
     */
	public static final String CONF_SERVLET_DISABLED = "conf.servlet.disabled"; 
	
	/** 
     * <p>Global, undocumented definition of the {@value #USE_WALLET} setting, defaulting to false.
     * </p>
     */
	@Named(USE_WALLET)
	@SuppressWarnings("unused")
	private static final ConfigurationSetting _USE_WALLET = ConfigurationSetting.setting(false).modify()
		.global(true)
		.status(ConfigurationStatus.UNDOCUMENTED)
		.build();
	
	private ConfSettings() {		
	}
	
}
