/*
 * Declares configuration key names for database connection, pool sizing, statement, authentication
 * and wallet settings, plus some default values, as public constants that other classes use to
 * look settings up. Most keys also have a private static ConfigurationSetting tagged @Named with
 * the same key, recording its type, default and localized description. These are built either with
 * the setting(default, description) shorthand or with the setting() builder, and a few are
 * adjusted through modify() with flags such as global or a documentation status. Two defaults are
 * computed when the class initializes: the wallet cache folder, from the JVM temporary directory,
 * and the pool destroy timeout, parsed from its text form.
 */
package oracle.dbtools.common.jdbc;

import static oracle.dbtools.common.DbCommonMessages.from;
import static oracle.dbtools.plugin.api.conf.ConfigurationSetting.setting;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.ucp.ConnectionCleanupMode;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;

@Provides
public abstract class JDBCSettings {
 
	/**
	 * Same lookup as the statically imported from(...); the declarations below use the two
	 * interchangeably to build localized descriptions.
	 */
	private static final Translatable message(String messageId, Object... arguments) {
		return DbCommonMessages.from(messageId, arguments);
	}
	/**
	 * Role that represents that a user is able to authenticate as/with any schema
	 */
	public static final String ADMINISTRATOR_ROLE_NAME = "jdbc.auth.admin.role";
	public static final String CONNECTION_CLEANUP_MODE = "jdbc.cleanup.mode";
	public static final String CONNECTION_USE_COUNT = "jdbc.MaxConnectionReuseCount";
	/**
	 * Neither this key nor SECONDS_TO_TRUST_IDLE_CONNECTION has a ConfigurationSetting declared in
	 * this class, so no default or description is attached to them here.
	 */
	public static final String CONNECTION_USE_TIME = "jdbc.MaxConnectionReuseTime";
	public static final String SECONDS_TO_TRUST_IDLE_CONNECTION = "jdbc.SecondsToTrustIdleConnection";

	public static final String CUSTOM_URL = "db.customURL";

	public static final String DB_CONNECTION_TYPE = "db.connectionType";

	public static final String DB_INVALID_POOL_TIMEOUT = "db.invalidPoolTimeout";

	/**
	 * Indicates whether to capture stacktraces when a resource is acquired, and
	 * to report the acquisitions and any failures to release the resource
	 */
	public static final String DEBUG_TRACK_RESOURCES = "debug.trackResources";
	/**
	 * A value rather than a key: it is the default of the USER setting declared below.
	 */
	public static final String DEFAULT_USER = "ORDS_PUBLIC_USER";
	public static final String HOST = "db.hostname";
	public static final String JDBC_AUTHENTICATION_ENABLED = "jdbc.auth.enabled";
	public static final String JDBC_DRIVER_NAME = "jdbc.driverName";
	public static final String JDBC_DRIVER_TYPE = "jdbc.DriverType";
	public static final String JDBC_INACTIVITY_TIMEOUT = "jdbc.InactivityTimeout";
	/**
	 * 30 * 60 evaluates to 1800; it is used as the default of the inactivity timeout setting.
	 */
	public static final int JDBC_INACTIVITY_TIMEOUT_DEFAULT = 30 * 60;
	/**
	 * The initial, minimum and maximum pool defaults (3, 2 and 10) keep minimum <= initial <=
	 * maximum; nothing in this class relates configured values to each other.
	 */
	public static final String JDBC_INITIAL_LIMIT = "jdbc.InitialLimit";
	public static final int JDBC_INITIAL_LIMIT_DEFAULT = 3;
	public static final String JDBC_MAX_LIMIT = "jdbc.MaxLimit";
	public static final int JDBC_MAX_LIMIT_DEFAULT = 10;
	public static final String JDBC_MAX_STATEMENTS_LIMIT = "jdbc.MaxStatementsLimit";
	public static final int JDBC_MAX_STATEMENTS_LIMIT_DEFAULT = 10;
	public static final String JDBC_MIN_LIMIT = "jdbc.MinLimit";
	public static final int JDBC_MIN_LIMIT_DEFAULT = 2;
	public static final String JDBC_STATEMENT_TIMEOUT = "jdbc.statementTimeout";
	public static final String PASSWORD = "db.password";
	public static final String PLSQL_GATEWAY_MODE = "plsql.gateway.mode";
	public static final String POOL_DESTROY_TIMEOUT = "db.poolDestroyTimeout";
	/**
	 * Kept in text form and parsed with TimeDuration.parse for the POOL_DESTROY_TIMEOUT setting,
	 * so the constant and the setting's default come from one string.
	 */
	public static final String POOL_DESTROY_TIMEOUT_DEFAULT = "5m";
	public static final String PORT = "db.port";
	public static final String REST_ENABLED_SQL_ENABLED = "restEnabledSql.active";
	public static final String SERVICE = "db.servicename";
	public static final String SERVICE_NAME_SUFFIX = "db.serviceNameSuffix";
	public static final String TNS_ALIAS = "db.tnsAliasName";
	public static final String TNS_DIRECTORY = "db.tnsDirectory";

	public static final String USER = "db.username";

	public static final String DB_WALLET_ZIP_PATH = "db.wallet.zip.path";

	public static final String DB_WALLET_ZIP = "db.wallet.zip";

	public static final String DB_WALLET_ZIP_SERVICE = "db.wallet.zip.service";

	final public static String WALLET_CACHE_FOLDER = "db.wallet.cache";
	/**
	 * Computed once at class initialization by joining the java.io.tmpdir property, the platform
	 * file separator, the product abbreviation and a fixed suffix; for example, tmpdir /tmp and
	 * abbreviation X give /tmp/X-wallet-cache on a system whose separator is /.
	 */
	final public static String WALLET_CACHE_FOLDER_DEFAULT =
			System.getProperty("java.io.tmpdir") + File.separator + Version.INSTANCE.getProductAbbreviation() + "-wallet-cache";

	/**
	 * Built with no default value; JDBCAuthenticatedSchemas receives this key as an optional
	 * injected string, so it may be absent there.
	 */
	@Named(ADMINISTRATOR_ROLE_NAME)
	private final static ConfigurationSetting _ADMINISTRATOR_ROLE_NAME =
			setting()
			.description(from("AuthAdminRoleDescription"))
			.build();

	/**
	 * Typed by the ConnectionCleanupMode enum, defaulting to RECYCLE.
	 */
	@Named(CONNECTION_CLEANUP_MODE)
	private final static ConfigurationSetting _CONNECTION_CLEANUP_MODE =
			setting(ConnectionCleanupMode.class
					,ConnectionCleanupMode.RECYCLE
					,from("CONNECTION_CLEANUP_MODE_DESCRIPTION"));

	/**
	 * Integer setting with a default of 1000.
	 */
	@Named(CONNECTION_USE_COUNT)
	private final static ConfigurationSetting _CONNECTION_USE_COUNT =
			setting(1000,
					from("MaxConnectionReuseCountDescription"));

	@Named(CUSTOM_URL)
	private final static ConfigurationSetting _CUSTOM_URL =
			setting().description(message("CUSTOM_URL_DESCRIPTION")).build();

	@Named(DB_CONNECTION_TYPE)
	private final static ConfigurationSetting _DB_CONNECTION_TYPE =
			setting().description(message("DB_CONN_TYPE_DESCRIPTION")).build();

	/**
	 * Default of 15 minutes, changed through modify() to be marked global.
	 */
	@Named(DB_INVALID_POOL_TIMEOUT)
	private final static ConfigurationSetting _DB_INVALID_POOL_TIMEOUT =
			setting(new TimeDuration(15, TimeUnit.MINUTES), from("INVALID_POOL_TIMEOUT_DESCRIPTION"))
			.modify().global(true).build();

	@Named(DEBUG_TRACK_RESOURCES)
	private final static ConfigurationSetting _DEBUG_TRACK_RESOURCES =
			setting(false, from("TRACK_RESOURCES_DESCRIPTION"));

	@Named(HOST)
	private final static ConfigurationSetting _HOST =
			setting().description(message("HOST_DESCRIPTION")).build();

	/**
	 * Defaults to false; JDBCAuthenticationMode reads this key with the same "false" fallback when
	 * choosing an authentication mode.
	 */
	@Named(JDBC_AUTHENTICATION_ENABLED)
	private final static ConfigurationSetting _JDBC_AUTHENTICATION_ENABLED =
			setting(false,message("JDBC_AUTH_ENABLED_DESCRIPTION"));

	@Named(JDBC_DRIVER_NAME)
	private final static ConfigurationSetting _JDBC_DRIVER_NAME =
			setting().description(message("JDBC_DRIVER_NAME_DESCRIPTION")).build();

	@Named(JDBC_DRIVER_TYPE)
	private final static ConfigurationSetting _JDBC_DRIVER_TYPE =
			setting("thin",message("JDBC_DRIVER_TYPE_DESCRIPTION"));

	@Named(JDBC_INACTIVITY_TIMEOUT)
	private final static ConfigurationSetting _JDBC_INACTIVITY_TIMEOUT =
			setting(JDBC_INACTIVITY_TIMEOUT_DEFAULT, message("JDBC_INACTIVITY_TIMEOUT_DESCRIPTION"));


	@Named(JDBC_INITIAL_LIMIT)
	private final static ConfigurationSetting _JDBC_INITIAL_LIMIT =
			setting(JDBC_INITIAL_LIMIT_DEFAULT,message("JDBC_INITIAL_LIMIT_DESCRIPTION"));

	@Named(JDBC_MAX_LIMIT)
	private final static ConfigurationSetting _JDBC_MAX_LIMIT =
			setting(JDBC_MAX_LIMIT_DEFAULT,message("JDBC_MAX_LIMIT_DESCRIPTION"));

	@Named(JDBC_MAX_STATEMENTS_LIMIT)
	private final static ConfigurationSetting _JDBC_MAX_STATEMENTS_LIMIT =
			setting(JDBC_MAX_STATEMENTS_LIMIT_DEFAULT,message("JDBC_MAX_STATEMENTS_LIMIT_DESCRIPTION"));

	@Named(JDBC_MIN_LIMIT)
	private final static ConfigurationSetting _JDBC_MIN_LIMIT =
			setting(JDBC_MIN_LIMIT_DEFAULT,message("JDBC_MIN_LIMIT_DESCRIPTION"));

	/**
	 * Defaults to 15 minutes, the same length as the invalid pool timeout, but it is not marked
	 * global.
	 */
	@Named(JDBC_STATEMENT_TIMEOUT)
	private final static ConfigurationSetting _JDBC_STATEMENT_TIMEOUT =
			setting(new TimeDuration(15L,TimeUnit.MINUTES), from("StatementTimeDescription"));

	/**
	 * The only setting in this class flagged secure(true).
	 */
	@Named(PASSWORD)
	private final static ConfigurationSetting _PASSWORD =
			setting().secure(true).description(message("PASSWORD_DESCRIPTION")).build();

	@Named(PLSQL_GATEWAY_MODE)
	private final static ConfigurationSetting _PLSQL_GATEWAY_MODE =
			setting("disabled",message("PLSQL_GW_MODE_DESCRIPTION"));

	/**
	 * The default comes from parsing POOL_DESTROY_TIMEOUT_DEFAULT ("5m") at class initialization.
	 */
	@Named(POOL_DESTROY_TIMEOUT)
	private final static ConfigurationSetting _POOL_DESTROY_TIMEOUT =
	setting(TimeDuration.parse(POOL_DESTROY_TIMEOUT_DEFAULT),from("POOL_DESTROY_TIMEOUT_DESCRIPTION"));

	@Named(PORT)
	private final static ConfigurationSetting _PORT =
			setting(1521,message("PORT_DESCRIPTION"));

	/**
	 * Defaults to false; when JDBC authentication and request credentials are both off,
	 * JDBCAuthenticationMode maps this flag to ENABLED_SCHEMAS.
	 */
	@Named(REST_ENABLED_SQL_ENABLED)
	private final static ConfigurationSetting _REST_ENABLED_SQL_ENABLED =
			setting(false,from("RestEnabledSQLDescription"));

	@Named(SERVICE)
	private final static ConfigurationSetting _SERVICE =
			setting().description(message("SERVICE_DESCRIPTION")).build();

	/**
	 * Unlike the other builder-made settings, the default is set to null explicitly, and the
	 * setting is marked global.
	 */
	@Named(SERVICE_NAME_SUFFIX)
	private final static ConfigurationSetting _SERVICE_NAME_SUFFIX =
			setting().defaultValue(null).description(message("SERVICE_NAME_SUFFIX_DESCRIPTION")).global(true).build();

	@Named(TNS_ALIAS)
	private final static ConfigurationSetting _TNS_ALIAS =
			setting().description(message("TNS_ALIAS_DESCRIPTION")).build();

	@Named(TNS_DIRECTORY)
	private final static ConfigurationSetting _TNS_DIRECTORY =
			setting().description(message("TNS_DIRECTORY_DESCRIPTION")).build();

	/**
	 * Defaults to DEFAULT_USER.
	 */
	@Named(USER)
	private final static ConfigurationSetting _USER =
			setting(DEFAULT_USER,message("USER_DESCRIPTION"));

	/**
	 * Defaults to WALLET_CACHE_FOLDER_DEFAULT, then is marked global and given UNDOCUMENTED status
	 * through modify().
	 */
	@Named(WALLET_CACHE_FOLDER)
	private final static ConfigurationSetting _WALLET_CACHE_FOLDER =
			setting(WALLET_CACHE_FOLDER_DEFAULT,from("DB_WALLET_CACHE_DESCRIPTION"))
			.modify()
			.global(true)
			.status(ConfigurationStatus.UNDOCUMENTED)
			.build();

	/**
	 * The three wallet zip settings carry only a description, with no default set in their
	 * declarations.
	 */
	@Named(DB_WALLET_ZIP_PATH)
	private final static ConfigurationSetting _DB_WALLET_ZIP_PATH =
			setting().description(from("DB_WALLET_ZIP_PATH")).build();

	@Named(DB_WALLET_ZIP)
	private final static ConfigurationSetting _DB_WALLET_ZIP =
			setting().description(from("DB_WALLET_ZIP")).build();

	@Named(DB_WALLET_ZIP_SERVICE)
	private final static ConfigurationSetting _DB_WALLET_ZIP_SERVICE =
			setting().description(from("DB_WALLET_ZIP_SERVICE")).build();

}
