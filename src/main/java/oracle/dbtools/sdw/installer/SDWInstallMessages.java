/*
 * Gives static access to one locale-specific bundle of installer message texts, which a private
 * singleton loads once when the class is first used. The public constants are lookup keys whose
 * values equal their names. Callers pass a key to getString, format or getInteger, which delegate
 * to the singleton's Impl methods, or to from, which wraps the key and its arguments in a
 * TranslatableMessage without reading the bundle.
 */
package oracle.dbtools.sdw.installer;

public class SDWInstallMessages 
{
    public static final java.lang.String SERVICE_NAME = "SERVICE_NAME";
    
    public static final java.lang.String DESCRIP_FEATURE_SDW = "DESCRIP_FEATURE_SDW";
    
    public static final java.lang.String ERR_CMD_OPTIONS_INVALID = "ERR_CMD_OPTIONS_INVALID";
    
    public static final java.lang.String PORT = "PORT";
    
    public static final java.lang.String DESCRIP_FEATURE_DB_API = "DESCRIP_FEATURE_DB_API";
    
    public static final java.lang.String PROMPT_ADD_FEATURE = "PROMPT_ADD_FEATURE";
    
    public static final java.lang.String OPTION_REST_ENABLED_DBAPI = "OPTION_REST_ENABLED_DBAPI";
    
    public static final java.lang.String HOST = "HOST";
    
    public static final java.lang.String OPTION_REST_ENABLED_SQL = "OPTION_REST_ENABLED_SQL";
    
    public static final java.lang.String OPTION_SQLDEV_WEB = "OPTION_SQLDEV_WEB";
    
    public static final java.lang.String SYS_USER = "SYS_USER";
    
    public static final java.lang.String ERR_CONSOLE_NULL = "ERR_CONSOLE_NULL";
    
    public static final java.lang.String OPTION_DBAPI = "OPTION_DBAPI";
    
    public static final java.lang.String SYS_PASSWORD = "SYS_PASSWORD";
    
    public static final java.lang.String OPTION_NONE = "OPTION_NONE";
    
    public static final java.lang.String DESCRIPTION = "DESCRIPTION";
    
    public static final java.lang.String SCHEMA = "SCHEMA";
    
    public static final java.lang.String DESCRIP_FEATURE_RESTENABLE_SQL = "DESCRIP_FEATURE_RESTENABLE_SQL";
    

    private static final java.lang.String BUNDLE_NAME = "oracle.dbtools.sdw.installer.SDWInstallMessages";

    /**
     * Built during class initialization, so the bundle is read with the default locale at that
     * moment, and later locale changes do not affect it. If the bundle cannot be found, the
     * MissingResourceException makes class initialization fail.
     */
    private static final SDWInstallMessages INSTANCE = new SDWInstallMessages();

    private final java.util.ResourceBundle m_bundle;
    
    private SDWInstallMessages()
    {
        m_bundle = java.util.ResourceBundle.getBundle(
            BUNDLE_NAME, java.util.Locale.getDefault(), SDWInstallMessages.class.getClassLoader());
    }

    public static oracle.dbtools.common.TranslatableMessage from(final String messageId)
    {
        return from(messageId, new Object[0]);
    }

    /**
     * Reads no text itself; it hands this class, the id, an empty string and the arguments to the
     * TranslatableMessage constructor.
     */
    public static oracle.dbtools.common.TranslatableMessage from(final String messageId, final Object... arguments)
    {
        return new oracle.dbtools.common.TranslatableMessage(
            SDWInstallMessages.class, messageId, "", arguments);
    }

    /**
     * A missing key returns the key between exclamation marks, so PORT gives "!PORT!" instead of
     * an exception. A null key still throws a NullPointerException from ResourceBundle.
     */
    protected java.lang.String getStringImpl(final java.lang.String key)
    {
        try
        {
            return m_bundle.getString(key);
        }
        catch(java.util.MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }

    public static java.lang.String getString(final java.lang.String key)
    {
        return INSTANCE.getStringImpl(key);
    }

    public static java.lang.String get(final java.lang.String key)
    {
        return getString(key);
    }

    /**
     * The bundle text is used as a MessageFormat pattern, so "Host {0}" with the argument "db1"
     * gives "Host db1". A missing key returns "!KEY!" and drops the arguments, but a malformed
     * pattern still throws.
     */
    protected java.lang.String formatImpl(final java.lang.String key, final Object... arguments)
    {
        try
        {
            return java.text.MessageFormat.format(m_bundle.getString(key), arguments);
        }
        catch(java.util.MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }

    public static java.lang.String format(final java.lang.String key, final Object... arguments)
    {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * A single-letter value yields its character code, so "A" gives 65; a lone digit such as "7"
     * is not a letter and goes through Integer.valueOf, giving 7. A missing key becomes "!KEY!"
     * and so ends in a NumberFormatException.
     */
    public final java.lang.Integer getIntegerImpl(final java.lang.String key)
    {
        final java.lang.String s = getStringImpl(key);
        if(s.length() == 1 && java.lang.Character.isLetter(s.charAt(0)))
            return new java.lang.Integer(s.charAt(0));
        else
            return java.lang.Integer.valueOf(s);
    }

    public static java.lang.Integer getInteger(final java.lang.String key)
    {
        return INSTANCE.getIntegerImpl(key);
    }

    /**
     * Does a separate lookup apart from the shared bundle, and a null locale means the default
     * locale at call time.
     */
    public static java.util.ResourceBundle getBundle(final java.util.Locale locale) 
    {
        return java.util.ResourceBundle.getBundle(
            BUNDLE_NAME,
            locale == null? java.util.Locale.getDefault() : locale,
            SDWInstallMessages.class.getClassLoader());
    }
    
    public static java.util.ResourceBundle getBundle() 
    {
        return INSTANCE.m_bundle;
    }

}
