package oracle.dbtools.http;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Bundle message keys <br/>
 * <ul>
 * <li>
 *  {@value #ORDS_13001_CAUSE}
 * <li>
 *  {@value #ORDS_13003_CAUSE}
 * <li>
 *  {@value #ORDS_13001_MESSAGE}
 * <li>
 *  {@value #ORDS_13001_ACTION}
 * <li>
 *  {@value #ORDS_13002_CAUSE}
 * <li>
 *  {@value #ORDS_13003_MESSAGE}
 * <li>
 *  {@value #ORDS_13002_MESSAGE}
 * <li>
 *  {@value #ORDS_13003_ACTION}
 * <li>
 *  {@value #ORDS_13002_ACTION}
 * </ul>
 */
public class HttpErrors {


    /**
     * @see #get(String)
     */
    public final static String ORDS_13001_CAUSE = "ORDS_13001_CAUSE";

    /**
     * @see #get(String)
     */
    public final static String ORDS_13003_CAUSE = "ORDS_13003_CAUSE";

    /**
     * @see #get(String)
     */
    public final static String ORDS_13001_MESSAGE = "ORDS_13001_MESSAGE";

    /**
     * @see #get(String)
     */
    public final static String ORDS_13001_ACTION = "ORDS_13001_ACTION";

    /**
     * @see #get(String)
     */
    public final static String ORDS_13002_CAUSE = "ORDS_13002_CAUSE";

    /**
     * @see #get(String)
     */
    public final static String ORDS_13003_MESSAGE = "ORDS_13003_MESSAGE";

    /**
     * @see #get(String)
     */
    public final static String ORDS_13002_MESSAGE = "ORDS_13002_MESSAGE";

    /**
     * @see #get(String)
     */
    public final static String ORDS_13003_ACTION = "ORDS_13003_ACTION";

    /**
     * @see #get(String)
     */
    public final static String ORDS_13002_ACTION = "ORDS_13002_ACTION";

    private static final String BUNDLE_NAME = "oracle.dbtools.http.HttpErrors";
    /**
     * The single instance is built during class initialization, so the bundle for the default
     * locale is resolved once and a missing base bundle fails class loading with
     * MissingResourceException.
     */
    private static final HttpErrors INSTANCE = new HttpErrors();
    /**
     * Fixed at construction; later changes to the default locale do not affect getString, format
     * or getInteger.
     */
    private final ResourceBundle m_bundle;

    private HttpErrors()
    {
         ClassLoader classLoader = HttpErrors.class.getClassLoader();
        // Uses this class's own loader so the bundle is found next to the class even when the
        // thread context loader differs.
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), classLoader);
    }

    public static TranslatableMessage from(String messageId)
    {
        return from(messageId, new Object[]{});
    }

    public static TranslatableMessage from(String messageId, Object... arguments)
    {
        // Only records the class, key and arguments; lookup and formatting are left to
        // TranslatableMessage.
        return new TranslatableMessage(HttpErrors.class, messageId, "", arguments);
    }

     /**
      * A missing key yields the key wrapped in exclamation marks, e.g. "!ORDS_13001_CAUSE!",
      * rather than throwing, so unknown keys show up visibly in output.
      */
     protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }


    /**
     * The message value of the referenced key
     * @param key Messages key
     * @return Message value
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * The message value of the referenced key
     * @param key Messages key
     * @return Message value
     */
    public static String get(String key)
    {
        return getString(key);
    }

     protected String formatImpl(String key, Object... arguments) {
        try {
            // MessageFormat treats single quotes as escapes and braces as placeholders, so bundle
            // values must follow its syntax; a malformed pattern throws IllegalArgumentException,
            // which is not caught here.
            return MessageFormat.format(m_bundle.getString(key), arguments);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * Message format of the referenced message
     * @param key Messages key
     * @return Message value
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Integer defined in the message value
     * @param key Messages key
     * @return Integer value
     */
    public final Integer getIntegerImpl(String key) {
        // A missing key gives "!key!", which falls through to Integer.valueOf and throws
        // NumberFormatException.
        String s = getStringImpl(key);
        // A single letter is returned as its character code, e.g. "A" gives 65, rather than being
        // parsed as a number.
        if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
            return new Integer(s.charAt(0));
        }
        return Integer.valueOf(s);
    }

    /**
     * Integer defined in the message value
     * @param key Messages key
     * @return Integer value
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }


    /**
     * Retrieves the {@code ResourceBundle} instance used to provide localized messages.
     * @param locale the object used to identify the language (defaults to current locale)
     * @return the {@code ResourceBundle} employed
     */
    public static ResourceBundle getBundle(Locale locale) {
        // Loads a fresh lookup for the given locale, independent of the cached default-locale
        // bundle; null means the current default locale.
        return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, HttpErrors.class.getClassLoader());
    }

    /**
     * Retrieves the {@code ResourceBundle} instance used to provide localized messages.
     * @return the {@code ResourceBundle} employed
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.m_bundle;
    }
}
