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
 *  {@value #COOKIE_NAME_FILTER_LIST_DESCRIPTION}
 * <li>
 *  {@value #FORWARD_ERROR_TITLE}
 * <li>
 *  {@value #DatabaseLimitExceeded}
 * <li>
 *  {@value #AmbiguousPathTemplate}
 * <li>
 *  {@value #JSONPayload_3}
 * <li>
 *  {@value #JSONPayload_2}
 * <li>
 *  {@value #JSONPayload_1}
 * <li>
 *  {@value #JSONPayload_0}
 * <li>
 *  {@value #ERROR_RESPONSEFORMAT_DESCRIPTION}
 * <li>
 *  {@value #ERROR_EXTERNALPATH_DESCRIPTION}
 * <li>
 *  {@value #SECURITY_VERIFYSSL_DESCRIPTION}
 * <li>
 *  {@value #PathSyntaxError}
 * <li>
 *  {@value #ValidationFailed}
 * <li>
 *  {@value #TRACE_HEADER_DESCRIPTION}
 * <li>
 *  {@value #CORSAccessDenied}
 * <li>
 *  {@value #CSRFError}
 * <li>
 *  {@value #DispatcherHookException}
 * <li>
 *  {@value #InsecureTransport}
 * <li>
 *  {@value #DisabledService}
 * <li>
 *  {@value #InvalidContentType}
 * <li>
 *  {@value #PRINT_DEBUG_DESCRIPTION}
 * <li>
 *  {@value #InvalidContent}
 * <li>
 *  {@value #ResourceNotFound}
 * <li>
 *  {@value #InvalidCursorError}
 * <li>
 *  {@value #MaxSessionsExceeded}
 * <li>
 *  {@value #ForwardedRequests_InvalidLocation}
 * <li>
 *  {@value #FORWARD_ERROR_DESCRIPTION}
 * <li>
 *  {@value #ContentInfected}
 * <li>
 *  {@value #DatabaseSessionClosed}
 * <li>
 *  {@value #CSRFTokenError}
 * <li>
 *  {@value #MissingContentType}
 * <li>
 *  {@value #UnexpectedError}
 * <li>
 *  {@value #IllegalCharacters}
 * </ul>
 */
public class HttpMessages {


    /**
     * @see #get(String)
     */
    public final static String COOKIE_NAME_FILTER_LIST_DESCRIPTION = "COOKIE_NAME_FILTER_LIST_DESCRIPTION";

    /**
     * @see #get(String)
     */
    public final static String FORWARD_ERROR_TITLE = "FORWARD_ERROR_TITLE";

    /**
     * @see #get(String)
     */
    public final static String DatabaseLimitExceeded = "DatabaseLimitExceeded";

    /**
     * @see #get(String)
     */
    public final static String AmbiguousPathTemplate = "AmbiguousPathTemplate";

    /**
     * @see #get(String)
     */
    public final static String JSONPayload_3 = "JSONPayload.3";

    /**
     * @see #get(String)
     */
    public final static String JSONPayload_2 = "JSONPayload.2";

    /**
     * @see #get(String)
     */
    public final static String JSONPayload_1 = "JSONPayload.1";

    /**
     * @see #get(String)
     */
    public final static String JSONPayload_0 = "JSONPayload.0";

    /**
     * @see #get(String)
     */
    public final static String ERROR_RESPONSEFORMAT_DESCRIPTION = "ERROR_RESPONSEFORMAT_DESCRIPTION";

    /**
     * @see #get(String)
     */
    public final static String ERROR_EXTERNALPATH_DESCRIPTION = "ERROR_EXTERNALPATH_DESCRIPTION";

    /**
     * @see #get(String)
     */
    public final static String SECURITY_VERIFYSSL_DESCRIPTION = "SECURITY_VERIFYSSL_DESCRIPTION";

    /**
     * @see #get(String)
     */
    public final static String PathSyntaxError = "PathSyntaxError";

    /**
     * @see #get(String)
     */
    public final static String ValidationFailed = "ValidationFailed";

    /**
     * @see #get(String)
     */
    public final static String TRACE_HEADER_DESCRIPTION = "TRACE_HEADER_DESCRIPTION";

    /**
     * @see #get(String)
     */
    public final static String CORSAccessDenied = "CORSAccessDenied";

    /**
     * @see #get(String)
     */
    public final static String CSRFError = "CSRFError";

    /**
     * @see #get(String)
     */
    public final static String DispatcherHookException = "DispatcherHookException";

    /**
     * @see #get(String)
     */
    public final static String InsecureTransport = "InsecureTransport";

    /**
     * @see #get(String)
     */
    public final static String DisabledService = "DisabledService";

    /**
     * @see #get(String)
     */
    public final static String InvalidContentType = "InvalidContentType";

    /**
     * @see #get(String)
     */
    public final static String PRINT_DEBUG_DESCRIPTION = "PRINT_DEBUG_DESCRIPTION";

    /**
     * @see #get(String)
     */
    public final static String InvalidContent = "InvalidContent";

    /**
     * @see #get(String)
     */
    public final static String ResourceNotFound = "ResourceNotFound";

    /**
     * @see #get(String)
     */
    public final static String InvalidCursorError = "InvalidCursorError";

    /**
     * @see #get(String)
     */
    public final static String MaxSessionsExceeded = "MaxSessionsExceeded";

    /**
     * @see #get(String)
     */
    public final static String ForwardedRequests_InvalidLocation = "ForwardedRequests.InvalidLocation";

    /**
     * @see #get(String)
     */
    public final static String FORWARD_ERROR_DESCRIPTION = "FORWARD_ERROR_DESCRIPTION";

    /**
     * @see #get(String)
     */
    public final static String ContentInfected = "ContentInfected";

    /**
     * @see #get(String)
     */
    public final static String DatabaseSessionClosed = "DatabaseSessionClosed";

    /**
     * @see #get(String)
     */
    public final static String CSRFTokenError = "CSRFTokenError";

    /**
     * @see #get(String)
     */
    public final static String MissingContentType = "MissingContentType";

    /**
     * @see #get(String)
     */
    public final static String UnexpectedError = "UnexpectedError";

    /**
     * @see #get(String)
     */
    public final static String IllegalCharacters = "IllegalCharacters";

    private static final String BUNDLE_NAME = "oracle.dbtools.http.HttpMessages";
    /**
     * The single instance is built during class initialization, so the bundle for the default
     * locale is resolved once; if the base bundle cannot be found, class loading fails with
     * MissingResourceException.
     */
    private static final HttpMessages INSTANCE = new HttpMessages();
    /**
     * Fixed at construction; changing the default locale later does not change what getString,
     * format or getInteger return.
     */
    private final ResourceBundle m_bundle;

    private HttpMessages()
    {
         ClassLoader classLoader = HttpMessages.class.getClassLoader();
        // Uses this class's own loader so the bundle is found alongside the class whatever the
        // thread context loader is.
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), classLoader);
    }

    public static TranslatableMessage from(String messageId)
    {
        return from(messageId, new Object[]{});
    }

    public static TranslatableMessage from(String messageId, Object... arguments)
    {
        // Only records the class, key and arguments; resolving and formatting the text is left to
        // TranslatableMessage.
        return new TranslatableMessage(HttpMessages.class, messageId, "", arguments);
    }

     /**
      * A missing key returns the key between exclamation marks, e.g. "!JSONPayload.0!", instead of
      * throwing, so absent entries remain visible.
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
            // Bundle values are MessageFormat patterns: single quotes escape and braces are
            // placeholders. A malformed pattern throws IllegalArgumentException, which is not
            // caught.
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
        // For a missing key this is "!key!", and Integer.valueOf below then throws
        // NumberFormatException.
        String s = getStringImpl(key);
        // A one-letter value is returned as its character code, e.g. "x" gives 120, not parsed as
        // digits.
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
        // Builds a lookup for the requested locale separately from the cached default bundle; a
        // null locale falls back to the current default.
        return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, HttpMessages.class.getClassLoader());
    }

    /**
     * Retrieves the {@code ResourceBundle} instance used to provide localized messages.
     * @return the {@code ResourceBundle} employed
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.m_bundle;
    }
}
