/*
 * Holds one message key and serves its text from a bundle that a private singleton loads with the
 * default locale when the class is initialized. The static methods delegate to that instance for
 * plain, formatted or integer values, while from only packages the key and its arguments into a
 * TranslatableMessage.
 */
package oracle.dbtools.sdw.oracle.materialized_view_logs;

public class arb 
{
    public static final java.lang.String NAME_000 = "NAME_000";
    

    private static final java.lang.String BUNDLE_NAME = "oracle.dbtools.sdw.oracle.materialized_view_logs.arb";

    private static final arb INSTANCE = new arb();

    private final java.util.ResourceBundle m_bundle;
    
    /**
     * Runs once from the INSTANCE initializer, and if the bundle is absent, the exception aborts
     * class initialization.
     */
    private arb()
    {
        m_bundle = java.util.ResourceBundle.getBundle(
            BUNDLE_NAME, java.util.Locale.getDefault(), arb.class.getClassLoader());
    }

    public static oracle.dbtools.common.TranslatableMessage from(final String messageId)
    {
        return from(messageId, new Object[0]);
    }

    public static oracle.dbtools.common.TranslatableMessage from(final String messageId, final Object... arguments)
    {
        return new oracle.dbtools.common.TranslatableMessage(
            arb.class, messageId, "", arguments);
    }

    /**
     * A missing entry gives "!NAME_000!", so callers always receive a string for a non-null key.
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
     * For example, a text "Log on {0}" and the argument "T1" produce "Log on T1". A missing key
     * returns the marker, but a malformed pattern still throws an exception.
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
     * Only a one-character letter is turned into its code ("Z" is 90). Other values must parse as
     * an int, so a missing key's marker throws a NumberFormatException.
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
     * Unlike the shared bundle, this one uses the locale given at call time, or the default locale
     * when that is null.
     */
    public static java.util.ResourceBundle getBundle(final java.util.Locale locale) 
    {
        return java.util.ResourceBundle.getBundle(
            BUNDLE_NAME,
            locale == null? java.util.Locale.getDefault() : locale,
            arb.class.getClassLoader());
    }
    
    public static java.util.ResourceBundle getBundle() 
    {
        return INSTANCE.m_bundle;
    }

}
