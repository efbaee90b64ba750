/*
 * Declares configuration settings for the REST services module, binding each ConfigurationSetting
 * by @Named to its public key string and taking each description from RestServicesMessages.
 */
package oracle.dbtools.rest.settings;

import javax.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.RestServicesMessages;

@Provides
public abstract class RESTfulServicesSettings {
    
    public static final String REST_PRE_HOOK = "procedure.rest.preHook";

    /**
     * This pre-hook setting has no type or default set, unlike the Boolean trace setting below,
     * which defaults to false.
     */
    @Named(REST_PRE_HOOK)
    private static final ConfigurationSetting _REST_PRE_HOOK = ConfigurationSetting.setting().description(RestServicesMessages.from("DESCRIP_REST_PREHOOK")).build();

    /**
     * Configuration key: true to log the SQL that the PL/SQL gateway runs.
     */
    public static final String OWA_TRACE_SQL = "owa.trace.sql";

    @Named(OWA_TRACE_SQL)
    private static final ConfigurationSetting _OWA_TRACE_SQL = ConfigurationSetting.setting().type(Boolean.class).defaultValue(false).description(RestServicesMessages.from(RestServicesMessages.DESCRIP_OWA_TRACE_SQL)).build();
}
