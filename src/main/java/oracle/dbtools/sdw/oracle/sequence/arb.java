/*
 * Exposes one message key and its bundle text through static methods backed by a private
 * singleton. The singleton's bundle is resolved once, for the default locale, when the class is
 * initialized. Lookups fall back to a "!key!" marker for missing keys, and from builds a
 * TranslatableMessage carrying this class and the key instead of the text.
 */
package oracle.dbtools.sdw.oracle.sequence;

public class arb 
{
    public static final java.lang.String NAME_000 = "NAME_000";
    

    private static final java.lang.String BUNDLE_NAME = "oracle.dbtools.sdw.oracle.sequence.arb";

    private static final arb INSTANCE = new arb();

    /**
     * Shared by all static lookups, and it keeps the locale chosen at initialization for the life
     * of the class.
     */
    private final java.util.ResourceBundle m_bundle;
    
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
     * A key absent from the bundle produces "!NAME_000!" rather than a MissingResourceException.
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
     * The text acts as a MessageFormat pattern: with the value "Next is {0}" and the argument "x",
     * the result is "Next is x". A missing key ignores the arguments and returns the marker.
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
     * A single letter maps to its character code, so "a" gives 97; any other value goes to
     * Integer.valueOf, which throws for non-numeric text, including the missing-key marker.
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
     * Loads the bundle fresh for the requested locale, and null selects the default locale at the
     * time of the call.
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
