/*
 * Serves nine message keys from one bundle that a private singleton loads at class initialization,
 * using the default locale at that time. The key constants equal their own names and are listed
 * out of numeric order, which has no effect. The static getString, format and getInteger methods
 * delegate to the singleton, falling back to "!key!" for missing keys, while from wraps a key and
 * its arguments in a TranslatableMessage without reading the bundle.
 */
package oracle.dbtools.sdw.oracle.table;

public class arb 
{
    public static final java.lang.String NAME_002 = "NAME_002";
    
    public static final java.lang.String NAME_003 = "NAME_003";
    
    public static final java.lang.String NAME_000 = "NAME_000";
    
    public static final java.lang.String NAME_001 = "NAME_001";
    
    public static final java.lang.String NAME_008 = "NAME_008";
    
    public static final java.lang.String NAME_006 = "NAME_006";
    
    public static final java.lang.String NAME_007 = "NAME_007";
    
    public static final java.lang.String NAME_004 = "NAME_004";
    
    public static final java.lang.String NAME_005 = "NAME_005";
    

    private static final java.lang.String BUNDLE_NAME = "oracle.dbtools.sdw.oracle.table.arb";

    /**
     * Because this is a static final initializer, the bundle load runs exactly once, and a failure
     * there makes the class unusable.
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
     * Missing keys are reported in the returned text as "!NAME_008!" and similar markers instead
     * of as an exception.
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
     * Given the text "{0} of {1}" and the arguments "a" and "b", MessageFormat returns "a of b".
     * An unknown key returns the marker and the arguments are discarded.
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
     * The one-letter case returns a character code ("C" is 67), and every other value is parsed in
     * decimal, so "12" gives 12. A missing key's marker fails that parse with a
     * NumberFormatException.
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
     * Gives a bundle for an explicit locale, separate from INSTANCE, and treats null as the
     * current default locale.
     */
    public static java.util.ResourceBundle getBundle(final java.util.Locale locale) 
    {
        return java.util.ResourceBundle.getBundle(
            BUNDLE_NAME,
            locale == null? java.util.Locale.getDefault() : locale,
            arb.class.getClassLoader());
    }
    
    /**
     * Returns the singleton's bundle, fixed to the locale that was the default when the class was
     * initialized.
     */
    public static java.util.ResourceBundle getBundle() 
    {
        return INSTANCE.m_bundle;
    }

}
