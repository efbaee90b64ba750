/*
 * Wraps a single resource bundle, named after this class's own package, behind a private singleton
 * created at class initialization. Its two keys are constants whose values equal their names. The
 * static getters and format delegate to the instance, and from builds a TranslatableMessage that
 * refers to this class rather than to looked-up text.
 */
package oracle.dbtools.sdw.oracle.materialized_view;

public class arb 
{
    public static final java.lang.String NAME_000 = "NAME_000";
    
    public static final java.lang.String NAME_001 = "NAME_001";
    

    private static final java.lang.String BUNDLE_NAME = "oracle.dbtools.sdw.oracle.materialized_view.arb";

    /**
     * Loading happens once, with the default locale current at class initialization; a missing
     * bundle makes that initialization fail.
     */
    private static final arb INSTANCE = new arb();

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
     * Unknown keys come back as "!NAME_001!" rather than throwing.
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
     * The arguments fill MessageFormat placeholders in the text: a value "{0} rows" with argument
     * "five" yields "five rows". An unknown key returns the marker with the arguments unused.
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
     * "B" returns 66, its character code, while "42" parses to 42. The "!key!" marker for an
     * unknown key cannot parse and throws a NumberFormatException.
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
     * Builds a bundle for any locale on each call, and null falls back to the current default
     * locale.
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
