package oracle.dbtools.http.settings;

import static oracle.dbtools.http.HttpMessages.from;
import static oracle.dbtools.plugin.api.conf.ConfigurationSetting.setting;

import javax.inject.Named;

import oracle.dbtools.http.errors.ErrorResponseFormat;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class HttpSettings {

    public static final String ERROR_EXTERNAL_PATH = "error.externalPath";
    public static final String ERROR_RESPONSE_FORMAT = "error.responseFormat";
    public static final String EXTERNAL_ACCESS_VALIDATED_HEADER ="security.externalAccessValidatedHeader";
    public static final String EXTERNAL_HOST_MAPPING_HEADER ="security.externalHostMappingHeader";
    public static final String EXTERNAL_ROLES_HEADER ="security.externalRolesHeader";
    /**
     * Constant name says allowed origins, but the key string uses "TrustedOrigins"; the string is
     * what configuration files must use.
     */
    public static final String EXTERNAL_SESSION_ALLOWED_ORIGINS = "security.externalSessionTrustedOrigins";
    public static final String EXTERNAL_UNAUTHENTICATED_USER = "security.externalUnauthenticatedUser";
    public static final String EXTERNAL_USER_HEADER ="security.externalUserHeader";
    /**
     * Defaults to false and is marked undocumented, so HTTPS is only forced when explicitly
     * configured.
     */
    public static final String FORCE_HTTPS = "security.forceHTTPS";
    public static final String HTTPS_HEADER_CHECK ="security.httpsHeaderCheck";
    /**
     * Defaults to false, so debug output is only printed to the screen when enabled.
     */
    public static final String PRINT_DEBUG_TO_SCREEN = "debug.printDebugToScreen";
    /**
     * Defaults to true; verification is on unless configuration turns it off.
     */
    public static final String VERIFY_SSL = "security.verifySSL";
    public static final String REQUEST_TRACE_HEADER = "request.traceHeaderName";
    /**
     * Unlike most settings here, this one is not marked global and has no description.
     */
    public static final String BASIC_REALM = "security.basic.realm";
    /**
     * Filter list of cookie names for the Set-Cookie headers.
     */
    public static final String COOKIE_NAME_FILTER_LIST = "http.cookie.filter";
    /**
     * Name of an HTTP header, not a configuration key; unlike the constants above it has no
     * matching setting field.
     */
    public static final String ORDS_DEBUG_HEADER_NAME = "X-ORDS_DEBUG";

    /**
     * Private constructor on an abstract class: no subclass outside this file can call it, so the
     * type only serves as a holder of setting declarations and key constants.
     */
    private HttpSettings() {
        // not instantiable
    }

    /**
     * External path used for error responses.
     */
    @Named(ERROR_EXTERNAL_PATH)
    private static final ConfigurationSetting _ERROR_EXTERNAL_PATH = setting()
            .description(from("ERROR_EXTERNALPATH_DESCRIPTION"))
            .global(true)
            .build();

    /**
     * Default format of all responses with an error.
     */
    @Named(ERROR_RESPONSE_FORMAT)
    private static final ConfigurationSetting _ERROR_RESPONSE_FORMAT = setting(
            ErrorResponseFormat.class, ErrorResponseFormat.AUTO, from("ERROR_RESPONSEFORMAT_DESCRIPTION"));

    /**
     * HTTP header name used to mark external access as validated.
     */
    @Named(EXTERNAL_ACCESS_VALIDATED_HEADER)
    private static final ConfigurationSetting _EXTERNAL_ACCESS_VALIDATED_HEADER = setting()
            .global(true)
            .status(ConfigurationStatus.UNDOCUMENTED)
            .build();

    /**
     * HTTP header name used to specify host mapping in external header.
     */
    @Named(EXTERNAL_HOST_MAPPING_HEADER)
    private static final ConfigurationSetting _EXTERNAL_HOST_MAPPING_HEADER = setting()
            .global(true)
            .status(ConfigurationStatus.UNDOCUMENTED)
            .build();

    /**
     * HTTP header name used to specify roles in external header.
     */
    @Named(EXTERNAL_ROLES_HEADER)
    private static final ConfigurationSetting _EXTERNAL_ROLES_HEADER = setting()
            .global(true)
            .status(ConfigurationStatus.UNDOCUMENTED)
            .build();

    /**
     * Origins trusted for the external session.
     */
    @Named(EXTERNAL_SESSION_ALLOWED_ORIGINS)
    private static final ConfigurationSetting _EXTERNAL_SESSION_ALLOWED_ORIGINS = setting()
            .global(true)
            .status(ConfigurationStatus.UNDOCUMENTED)
            .build();

    /**
     * User assumed when there is no user specified in the external header.
     */
    @Named(EXTERNAL_UNAUTHENTICATED_USER)
    private static final ConfigurationSetting _EXTERNAL_SESSION_UNAUTHENTICATED_USER = setting()
            .global(true)
            .status(ConfigurationStatus.UNDOCUMENTED)
            .build();

    /**
     * HTTP header name used to specify authenticated user.
     */
    @Named(EXTERNAL_USER_HEADER)
    private static final ConfigurationSetting _EXTERNAL_SESSION_USER_HEADER = setting()
            .global(true)
            .status(ConfigurationStatus.UNDOCUMENTED)
            .build();

    /**
     * Forces usage of HTTPS.
     */
    @Named(FORCE_HTTPS)
    private static final ConfigurationSetting _FORCE_HTTPS = setting(false)
            .modify()
            .status(ConfigurationStatus.UNDOCUMENTED)
            .global(true)
            .build();

    /**
     * HTTP header name used to specify if the request is HTTPS instead of HTTP.
     */
    @Named(HTTPS_HEADER_CHECK)
    private static final ConfigurationSetting _HTTPS_HEADER_CHECK = setting()
            .global(true)
            .status(ConfigurationStatus.UNDOCUMENTED)
            .build();

    /**
     * Whether debug messages are printed to the screen.
     */
    @Named(PRINT_DEBUG_TO_SCREEN)
    private static final ConfigurationSetting _PRINT_DEBUG = setting(false, from("PRINT_DEBUG_DESCRIPTION"))
            .modify()
            .global(true)
            .build();

    /**
     * Whether SSL is verified.
     */
    @Named(VERIFY_SSL)
    private static final ConfigurationSetting _VERIFY_SSL = setting(true, from("SECURITY_VERIFYSSL_DESCRIPTION"))
            .modify()
            .global(true)
            .build();

    /**
     * Name of the realm for Basic Authentication.
     */
    @Named(BASIC_REALM)
    private static final ConfigurationSetting _BASIC_REALM = setting().build();

    /**
     * Name of the request trace headers
     */
    @Named(REQUEST_TRACE_HEADER)
    private static final ConfigurationSetting _REQUEST_TRACE_HEADER = setting()
            .description(from("TRACE_HEADER_DESCRIPTION"))
            .global(true)
            .build();

    /**
     * Filter list of cookie names for the Set-Cookie headers.
     */
    @Named(COOKIE_NAME_FILTER_LIST)
    private static final ConfigurationSetting _COOKIE_NAME_FILTER_LIST = setting()
            .description(from("COOKIE_NAME_FILTER_LIST_DESCRIPTION"))
            .build();
}
