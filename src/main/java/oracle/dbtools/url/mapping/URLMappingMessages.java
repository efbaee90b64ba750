/*
 * Looks up localized message text for URL-mapping code in a resource bundle that is loaded once,
 * for the default locale, into a single shared instance. The static accessors delegate to that
 * instance. getBundle(Locale) loads a separate bundle for another locale. A key absent from the
 * bundle comes back as a marker string instead of an exception. from wraps an id and its arguments
 * in a TranslatableMessage for later rendering.
 */
package oracle.dbtools.url.mapping;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class URLMappingMessages {

    //Constants declarations.

    
	public static final String
	MAP_URL_DB_NAME = "MAP_URL_DB_NAME",
	MAP_URL_TYPE = "MAP_URL_TYPE",
	MAP_URL_PATTERN = "MAP_URL_PATTERN",
	MAP_URL_SCHEMA_NAME = "MAP_URL_SCHEMA_NAME",
	URL_MAPPING_NOT_FOUND = "URL_MAPPING_NOT_FOUND",
	MAP_URL_DESCRIPTION = "MAP_URL_DESCRIPTION",
	NOT_A_CDB = "NOT_A_CDB",
	NOT_A_PDB = "NOT_A_PDB",
	MAP_URL_SERVICE_NAME = "MAP_URL_SERVICE_NAME",
    MAP_URL_WORKSPACE = "MAP_URL_WORKSPACE";

    private static final String BUNDLE_NAME = "oracle.dbtools.url.mapping.URLMappingMessages";
    private static final URLMappingMessages INSTANCE = new URLMappingMessages();
    private final ResourceBundle m_bundle;

    private URLMappingMessages()
    {
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), URLMappingMessages.class.getClassLoader());
    }
    protected String getStringImpl(String key)
    {
        try
        {
            return m_bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            // Missing keys yield the key between exclamation marks, such as !NOT_A_CDB!, so
            // callers always get a non-null string.
            return "!" + key + "!";
        }
    }
    @SuppressWarnings({"UnnecessaryBoxing"})
    public final Integer getIntegerImpl(String key)
    {
        String s = getStringImpl(key);
        // A single letter maps to its character code, so "A" gives 65. Any other text must parse
        // as a decimal integer, or Integer.valueOf throws NumberFormatException, as it does for
        // the marker of a missing key.
        if (s.length() == 1 && Character.isLetter(s.charAt(0)))
        {
            return new Integer(s.charAt(0));
        }
        else
        {
            return Integer.valueOf(s);
        }
    }
    protected String formatImpl(String key, Object... arguments)
    {
        try
        {
            // The bundle text is used as the MessageFormat pattern, and the arguments fill
            // placeholders such as {0}. A missing key returns the marker without any formatting.
            return MessageFormat.format(m_bundle.getString(key), arguments);
        }
        catch (MissingResourceException e)
        {
            return "!" + key + "!";
        }
    }
    public static String getString(String key)
    {
        return INSTANCE.getStringImpl(key);
    }
    public static String get(String key)
    {
        return getString(key);
    }
    public static Integer getInteger(String key)
    {
        return INSTANCE.getIntegerImpl(key);
    }
    public static String format(String key, Object... arguments)
    {
        return INSTANCE.formatImpl(key, arguments);
    }
    public static ResourceBundle getBundle(Locale locale)
    {
        // A null locale falls back to the default locale.
        return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, URLMappingMessages.class.getClassLoader());
    }
    public static ResourceBundle getBundle()
    {
        return INSTANCE.m_bundle;
    }

    /**
     * Returns a TranslatableMessage with message id {@code messageId}
     *
     * @param messageId
     * @return a non-null TranslatableMessage
     */
    public static TranslatableMessage from(String messageId) {
        return from(messageId, new Object[0]);
    }

    /**
     * Returns a TranslatableMessage with message id {@code messageId}, arguments {@code arguments}
     *
     * @param messageId
     * @param arguments
     * @return a non-null TranslatableMessage
     */
    public static TranslatableMessage from(String messageId, Object... arguments) {
        return new TranslatableMessage(URLMappingMessages.class, messageId, "", arguments);
    }



}
