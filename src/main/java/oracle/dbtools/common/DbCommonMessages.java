/*
 * Looks up localized message text by key from one resource bundle, loaded for the default locale
 * when the class initializes, and returns the text either raw, formatted with arguments or parsed
 * as an integer. The static methods delegate to the single private instance, so every caller
 * shares the same bundle. A key missing from the bundle yields the key wrapped in exclamation
 * marks rather than an exception. The from methods build a TranslatableMessage that keeps the key
 * and arguments without looking anything up here, and getBundle(Locale) gives access to other
 * locales.
 */
package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DbCommonMessages {

	/**
	 * Each constant below is a bundle key whose value equals the field name, except that
	 * ConfigurationValues_0 and JDBCException_0 stand for keys written with a dot in place of the
	 * underscore.
	 */
	public static final String CMAN_REFUSED_BASED_ON_SERVICE_ACL_FILTERING = "CMAN_REFUSED_BASED_ON_SERVICE_ACL_FILTERING";

	public static final String JDBC_AUTH_ENABLED_DESCRIPTION = "JDBC_AUTH_ENABLED_DESCRIPTION";

	public static final String TNS_ALIAS_DESCRIPTION = "TNS_ALIAS_DESCRIPTION";

	public static final String POOL_DESTROY_TIMEOUT_DESCRIPTION = "POOL_DESTROY_TIMEOUT_DESCRIPTION";

	public static final String BASIC_AUTHENTICATION_STRATEGY_ERROR = "BASIC_AUTHENTICATION_STRATEGY_ERROR";

	public static final String TNS_DIRECTORY_DESCRIPTION = "TNS_DIRECTORY_DESCRIPTION";

	public static final String DOES_NOT_EXIST = "DOES_NOT_EXIST";

	public static final String MISSING_WALLET_PASSWORD = "MISSING_WALLET_PASSWORD";

	public static final String JDBC_MAX_LIMIT_DESCRIPTION = "JDBC_MAX_LIMIT_DESCRIPTION";

	public static final String DB_WALLET_ZIP = "DB_WALLET_ZIP";

	public static final String MAX_SESSIONS_EXCEEDED = "MAX_SESSIONS_EXCEEDED";

	public static final String /* @GENColumnHeader */RestEnabledSQLDescription = "RestEnabledSQLDescription";

	public static final String JDBC_DRIVER_NAME_DESCRIPTION = "JDBC_DRIVER_NAME_DESCRIPTION";

	public static final String BAD_CONFIGURATION = "BAD_CONFIGURATION";

	public static final String TRACK_RESOURCES_DESCRIPTION = "TRACK_RESOURCES_DESCRIPTION";

	public static final String SET_CONTAINER_FAILED = "SET_CONTAINER_FAILED";

	public static final String UNEXPECTED_POOL_ERROR = "UNEXPECTED_POOL_ERROR";

	public static final String INVALID_POOL_TIMEOUT_DESCRIPTION = "INVALID_POOL_TIMEOUT_DESCRIPTION";

	public static final String ConfigurationValues_0 = "ConfigurationValues.0";

	public static final String PLSQL_GW_MODE_DESCRIPTION = "PLSQL_GW_MODE_DESCRIPTION";

	public static final String CONNDESC_INVALID_REPLACEMENT = "CONNDESC_INVALID_REPLACEMENT";

	public static final String DB_WALLET_CACHE_DESCRIPTION = "DB_WALLET_CACHE_DESCRIPTION";

	public static final String USER_DESCRIPTION = "USER_DESCRIPTION";

	public static final String UNMODIFIED_WALLET_ARCHIVE = "UNMODIFIED_WALLET_ARCHIVE";

	public static final String JDBC_MIN_LIMIT_DESCRIPTION = "JDBC_MIN_LIMIT_DESCRIPTION";

	public static final String DB_WALLET_ZIP_SERVICE = "DB_WALLET_ZIP_SERVICE";

	public static final String CUSTOM_URL_DESCRIPTION = "CUSTOM_URL_DESCRIPTION";

	public static final String CONFIGURATION_IS_TEMPLATE = "CONFIGURATION_IS_TEMPLATE";

	public static final String JDBC_INACTIVITY_TIMEOUT_DESCRIPTION = "JDBC_INACTIVITY_TIMEOUT_DESCRIPTION";

	public static final String CMAN_REFUSED_BASED_ON_FILTERING_RULES = "CMAN_REFUSED_BASED_ON_FILTERING_RULES";

	public static final String JDBC_MAX_STATEMENTS_LIMIT_DESCRIPTION = "JDBC_MAX_STATEMENTS_LIMIT_DESCRIPTION";

	public static final String INVALID_CREDENTIALS = "INVALID_CREDENTIALS";

	public static final String SERVICE_NAME_SUFFIX_DESCRIPTION = "SERVICE_NAME_SUFFIX_DESCRIPTION";

	public static final String JDBC_INITIAL_LIMIT_DESCRIPTION = "JDBC_INITIAL_LIMIT_DESCRIPTION";

	public static final String POOL_INVALID_LIFE_CYCLE_STATE = "POOL_INVALID_LIFE_CYCLE_STATE";

	public static final String /* @GENColumnHeader */StatementTimeDescription = "StatementTimeDescription";

	public static final String INVALID_WALLET_ARCHIVE = "INVALID_WALLET_ARCHIVE";

	public static final String JDBC_DRIVER_TYPE_DESCRIPTION = "JDBC_DRIVER_TYPE_DESCRIPTION";

	public static final String CONNDESC_FOUND_NOT_EXACT = "CONNDESC_FOUND_NOT_EXACT";

	public static final String PORT_DESCRIPTION = "PORT_DESCRIPTION";

	public static final String HOST_DESCRIPTION = "HOST_DESCRIPTION";

	public static final String CONNDESC_FOUND_NOT_ENOUGH = "CONNDESC_FOUND_NOT_ENOUGH";

	public static final String DB_CONN_TYPE_DESCRIPTION = "DB_CONN_TYPE_DESCRIPTION";

	public static final String /* @GENColumnHeader */MaxConnectionReuseCountDescription = "MaxConnectionReuseCountDescription";

	public static final String SERVICE_DOES_NOT_EXIST = "SERVICE_DOES_NOT_EXIST";

	public static final String /* @GENColumnHeader */AuthAdminRoleDescription = "AuthAdminRoleDescription";

	public static final String MISSING_PASSWORD = "MISSING_PASSWORD";

	public static final String CONTAINER_DOES_NOT_EXIST = "CONTAINER_DOES_NOT_EXIST";

	public static final String PROXY_NOT_AUTHORIZED = "PROXY_NOT_AUTHORIZED";

	public static final String SERVICE_DESCRIPTION = "SERVICE_DESCRIPTION";

	public static final String DB_WALLET_ZIP_PATH = "DB_WALLET_ZIP_PATH";

	public static final String CONNDESC_INVALID_VALUE = "CONNDESC_INVALID_VALUE";

	public static final String DIRECT_CONNECTION_CREDENTIALS_SOURCE_DESCRIPTION = "DIRECT_CONNECTION_CREDENTIALS_SOURCE_DESCRIPTION";

	public static final String PASSWORD_DESCRIPTION = "PASSWORD_DESCRIPTION";

	public static final String JDBCException_0 = "JDBCException.0";

	public static final String PROXY_BLACKLISTED = "PROXY_BLACKLISTED";

	public static final String CONNECTION_CLEANUP_MODE_DESCRIPTION = "CONNECTION_CLEANUP_MODE_DESCRIPTION";
	
	/**
	 * Base name shared by the cached bundle and getBundle(Locale), so both resolve the same family
	 * of properties files.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.common.DbCommonMessages";
	/**
	 * Built during class initialization, so the bundle lookup for m_bundle runs then; if no bundle
	 * exists under BUNDLE_NAME, ResourceBundle.getBundle throws MissingResourceException and the
	 * class fails to initialize.
	 */
	private static final DbCommonMessages INSTANCE = new DbCommonMessages();		

	/**
	 * Fixed to the default locale at the moment the class initializes; later changes to
	 * Locale.getDefault() do not affect it, and callers who need another locale must use
	 * getBundle(Locale).
	 */
	private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), DbCommonMessages.class.getClassLoader());

	/**
	 * Private so that INSTANCE stays the only object and all static calls share one bundle.
	 */
	private DbCommonMessages() {
	}

	/**
	 * Same as the varargs overload with an empty argument array.
	 */
	public static TranslatableMessage from(String messageId)
	{
		return from(messageId, new Object[]{});
	}

	/**
	 * No lookup or formatting happens here; the returned message carries this class, the key, an
	 * empty string and the arguments.
	 */
	public static TranslatableMessage from(String messageId, Object... arguments)
	{
		return new TranslatableMessage(DbCommonMessages.class, messageId, "", arguments);
	}
	
	/**
	 * A missing key does not throw: for key FOO the result is "!FOO!", which makes absent entries
	 * visible in output.
	 */
	protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
	
	public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
	
	/**
	 * Alias of getString with identical behaviour.
	 */
	public static String get(String key) {
		return getString(key);
	}

    /**
     * The bundle value is used as a MessageFormat pattern, so a value like "{0} not found" with
     * argument "x" gives "x not found"; a missing key returns "!key!" unformatted, while a
     * malformed pattern makes MessageFormat throw IllegalArgumentException, which is not caught.
     */
    protected String formatImpl(String key, Object... arguments) {
        try {
            String msg = m_bundle.getString(key);
            return MessageFormat.format(msg, arguments);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
	
	public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Goes through getStringImpl, so a missing key produces "!KEY!", which Integer.valueOf rejects
     * with NumberFormatException.
     */
    public final Integer getIntegerImpl(String key) {
		String s = getStringImpl(key);
		// A value that is one letter gives its character code, so "A" becomes 65; any other value
		// is parsed as a decimal, so "12" becomes 12.
		if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
			return Integer.valueOf(s.charAt(0));
		} else {
			return Integer.valueOf(s);
		}		
	}
	
	public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
	
	/**
	 * A null locale falls back to the default locale; unlike getBundle(), this performs a fresh
	 * ResourceBundle lookup instead of returning the cached instance.
	 */
	public static ResourceBundle getBundle(Locale locale) {
		return ResourceBundle.getBundle(BUNDLE_NAME, 
				locale==null?Locale.getDefault():locale, 
				DbCommonMessages.class.getClassLoader());
	}
	
	/**
	 * Returns the bundle bound to the default locale at class initialization.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.m_bundle;
	}
}
