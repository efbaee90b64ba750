package oracle.dbtools.auth;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Static class for retrieving Auth messages.  Note: Should only be used with an Auth resource bundle.
 */
public class AuthMessages {
    /**
     * Description for number of bad Credentials attempts before lock out
     */
    public static final String CredentialsAttemptsDescription = "CredentialsAttemptsDescription";

    /**
     * Bearer Tokens (0)
     */
    public static final String BearerTokens_0 = "BearerTokens.0";

    /**
     * Attempts Lock Time Description
     */
    public static final String CredentialsLockTimeDescription = "CredentialsLockTimeDescription";

    /**
     * Not Authorized
     */
    public static final String NOT_AUTHORIZED = "NOT_AUTHORIZED";

    /**
     * Bearer Tokens (2)
     */
    public static final String BearerTokens_2 = "BearerTokens.2";

    /**
     * Bearer Tokens (1)
     */
    public static final String BearerTokens_1 = "BearerTokens.1";

    /**
     * Bearer Tokens (3)
     */
    public static final String BearerTokens_3 = "BearerTokens.3";

    /**
     * Description for where Credentials are stored
     */
    public static final String CredentialsFileDescription = "CredentialsFileDescription";

    /**
     * Invalid Credentials
     */
    public static final String INVALID_CREDENTIALS = "INVALID_CREDENTIALS";
    
    /**
     * The bundle name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.auth.AuthMessages"; //$NON-NLS-1$

    /**
     * The singleton instance.
     */
    private static final AuthMessages INSTANCE = new AuthMessages();

    /**
     * The resource bundle for this instance.
     */
    private final ResourceBundle m_bundle;

    /**
     * Construct a new instance. Private to control instantiation to a singleton instance.
     */
    private AuthMessages() {
        // The bundle is resolved once, with the default locale in effect when the class first
        // loads; later changes to the default locale do not affect getString, format or
        // getInteger.
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
                AuthMessages.class.getClassLoader());
    }

    /**
     * Create a TranslatableMessage for this bundle class with the default resource bundle source.
     * @param messageId desired message key
     * @return a TranslatableMessage object to the specified message from the auth bundle.
     */
    public static TranslatableMessage from(String messageId){
    	// An empty argument array means the message is used without substitution.
    	return from(messageId, new Object[] {});
    }

    /**
     * Create a TranslatableMessage for this bundle class with the default resource bundle source.
     * @param messageId desired message key
     * @param arguments zero or more format arguments for the key.
     * @return a TranslatableMessage object to the specified message from the auth bundle.
     */
    public static TranslatableMessage from(String messageId, Object... arguments) {
        return new TranslatableMessage(AuthMessages.class, messageId, "", arguments);
    }
    
    /**
     * Implementation method for {@link #getString(String)}. 
     *
     * @param key the message key
     * @return the value or the {@code key} as a marked value
     */
    protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks, e.g. "!FOO!", instead of
            // throwing, so untranslated keys stay visible in output.
            return '!' + key + '!';
        }
    }

    /**
     * Return the value of the requested key.
     *
     * @param key the message key
     * @return the value or the {@code key} as a marked value.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Return the value of the requested key.
     * <p>
     * Equivalent to: {@code return getString(key);}
     * </p>
     *
     * @param key the message key
     * @return the value or the {@code key} as a marked value.
     */
     public static String get(String key) {
        return getString(key);
    }

    /**
     * Implementation method for {@link #format(String,Object...)}.
     *
     * @param key the message key
     * @param arguments zero or more arguments for the key
     * @return the formatted message or the {@code key} as a marked value
     */
    protected String formatImpl(String key, Object... arguments) {
        try {
            // MessageFormat treats single quotes as escapes and {n} as placeholders, so bundle
            // values must follow its syntax. Placeholders with no matching argument are left in
            // the text.
            return MessageFormat.format(m_bundle.getString(key), arguments);
        } catch (MissingResourceException e) {
            // Same marker as getStringImpl. Malformed pattern syntax in the bundle value is not
            // caught here and still throws IllegalArgumentException.
            return '!' + key + '!';
        }
    }

    /**
     * Return the value of the requested key formatted with the supplied arguments.
     *
     * @param key the message key
     * @param arguments zero or more format arguments for the key.
     * @return the value or the {@code key} as a marked value.
     */
    public static String format(String key, Object ... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Return the value of the requested key as an integer. If the value of the message contains a
     * single character, return the character code of that character.
     *
     * @param key the message key
     * @return the value as an integer.
     */
    public final Integer getIntegerImpl(String key) {
        String s = getStringImpl(key);

        // Only a single letter takes the character-code path, e.g. "A" gives 65. A single digit
        // such as "7" is not a letter and is parsed to 7.
        if ((s.length() == 1) && (Character.isLetter(s.charAt(0)))) {
            return new Integer(s.charAt(0));
        } else {
            // Throws NumberFormatException for non-numeric values, including the "!key!" marker
            // returned for a missing key.
            return Integer.valueOf(s);
        }
    }

    /**
     * Return the value of the requested key as an integer.  
     * <p>
     * If the value of the message contains a single character, return the character code of that character.
     *
     * @param key The message key
     * @return the value as an integer.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

    /**
     * Get the resource bundle for the supplied locale.
     *
     * @param locale the locale to get a bundle for; if null use the default locale.
     * @return a resource bundle for the specified locale.
     */
    public static ResourceBundle getBundle(Locale locale) {
        // Unlike getBundle(), this looks the bundle up on each call, so it honours the given
        // locale rather than the one fixed at construction.
        return ResourceBundle.getBundle(BUNDLE_NAME, 
                locale == null ? Locale.getDefault() : locale,
                AuthMessages.class.getClassLoader());
    }

    /**
     * Get the resource bundle for the default locale.
     *
     * @return the resource bundle for the default locale.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.m_bundle;
    }
}
