package oracle.dbtools.rest.settings;

import javax.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.RestServicesMessages;

@Provides
public abstract class RESTfulServicesSettings {
    
    /**
     * Configuration key naming a procedure to run before REST handling.
     */
    public static final String REST_PRE_HOOK = "procedure.rest.preHook";

    @Named(REST_PRE_HOOK)
    private static final ConfigurationSetting _REST_PRE_HOOK = ConfigurationSetting.setting().description(RestServicesMessages.from("DESCRIP_REST_PREHOOK")).build();
}
