/*
 * Resolves message keys for the resource generators against one resource bundle. A private
 * singleton loads that bundle for the default locale when the class is initialised, and the static
 * methods delegate to it. A missing key returns the key wrapped in exclamation marks instead of
 * throwing. from builds a TranslatableMessage that carries this class and a key, so the message
 * can be resolved later. getBundle(Locale) loads the bundle again for a caller-chosen locale.
 */
package oracle.dbtools.rest.resource.generator;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Message resource bundle for the resource generators
 */
public class ResourceGeneratorMessages {

	/**
	 * Each constant's value equals its own name, so it can serve as a bundle key and as the
	 * literal id in TranslatableText annotations such as id = "CSV_LABEL".
	 */
	public static final String PLSQL_DESCRIPTION = "PLSQL_DESCRIPTION";
    public static final String INVALID_CONNECTION_INJECTION = "INVALID_CONNECTION_INJECTION";
    public static final String JSON_QUERY_SINGLE_LABEL = "JSON_QUERY_SINGLE_LABEL";
    public static final String ProblemRecognizingXMLModule = "ProblemRecognizingXMLModule";
    public static final String MEDIA_DESCRIPTION = "MEDIA_DESCRIPTION";
	public static final String CSV_DESCRIPTION = "CSV_DESCRIPTION";
    public static final String MEDIA_LABEL = "MEDIA_LABEL";
    public static final String ORDS_METADATA_NOT_FOUND = "ORDS_METADATA_NOT_FOUND";
	public static final String ForbiddenByDispatchHook = "ForbiddenByDispatchHook";
	public static final String IdentifierMustBeDeclared = "IdentifierMustBeDeclared";
	public static final String DispatchHookMissing = "DispatchHookMissing";
	public static final String CSV_LABEL = "CSV_LABEL";
    public static final String CreateConstraintViolation = "CreateConstraintViolation";
    public static final String JSON_ITEM_DESCRIPTION = "JSON_ITEM_DESCRIPTION";
    public static final String JSON_ITEM_LABEL = "JSON_ITEM_LABEL";
    public static final String ERROR_OUTBOUND_PARAMETER = "ERROR_OUTBOUND_PARAMETER";
    public static final String JSON_FEED_DESCRIPTION = "JSON_FEED_DESCRIPTION";
    public static final String InsufficientInheritPrivileges = "InsufficientInheritPrivileges";
    public static final String JSON_FEED_LABEL = "JSON_FEED_LABEL";
    public static final String DeleteMissingFilter = "DeleteMissingFilter";
    public static final String ErrorDuringEvaluationOfResource = "ErrorDuringEvaluationOfResource";
    public static final String JSON_COLLECTION_LABEL = "JSON_COLLECTION_LABEL";
    public static final String ResourceNotPaginated = "ResourceNotPaginated";
    public static final String DispatchHookError = "DispatchHookError";
    public static final String JSON_QUERY_DESCRIPTION = "JSON_QUERY_DESCRIPTION";
	public static final String TableViewNotFound = "TableViewNotFound";
    public static final String JSON_COLLECTION_DESCRIPTION = "JSON_COLLECTION_DESCRIPTION";
    public static final String JSON_QUERY_SINGLE_DESCRIPTION = "JSON_QUERY_SINGLE_DESCRIPTION";
	public static final String NoStatementFound = "NoStatementFound";
    public static final String JSON_QUERY_LABEL = "JSON_QUERY_LABEL";
    public static final String InvalidIdentifier = "InvalidIdentifier";
	public static final String PLSQL_LABEL = "PLSQL_LABEL";
	private static final String BUNDLE_NAME = "oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages";
	/**
	 * The constructor runs during static initialisation, which loads m_bundle once; changing the
	 * default locale later does not affect the static lookups.
	 */
	private static final ResourceGeneratorMessages INSTANCE = new ResourceGeneratorMessages();

    /**
     * Construct a translatable object with the given message id.
     */
    public static TranslatableMessage from(String messageId) {
        // Passes an empty argument array, so the resulting message carries no values for
        // placeholders.
        return from(messageId, new Object[0]);
    }

    /**
     * Construct a translatable object with the given message id and appropriate arguments.
     */
    public static TranslatableMessage from(String messageId, Object... arguments) {
        return new TranslatableMessage(ResourceGeneratorMessages.class, messageId, "", arguments);
    }
	
	/**
	 * Loaded with this class's class loader, so the bundle is found on the same classpath as this
	 * class.
	 */
	private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), ResourceGeneratorMessages.class.getClassLoader());

	private ResourceGeneratorMessages() {
	}

	protected String getStringImpl(String key) {
		try {
			return m_bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "FOO" yields "!FOO!", which makes untranslated text visible in
			// output rather than failing the request.
			return '!' + key + '!';
		}
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	public static String get(String key) {
	    return getString(key);
	}

	protected String formatImpl(String key, Object... arguments) {
		try {
			// The stored pattern is filled by MessageFormat, for example "Table {0} not found"
			// with "EMP" gives "Table EMP not found"; single quotes in a pattern act as quoting
			// characters.
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
	
	public final Integer getIntegerImpl(String key) {
		String s = getStringImpl(key);
		// A value that is one letter returns that character's code, so "A" gives 65; anything else
		// is parsed as a decimal, so "42" gives 42, while "!KEY!" from a missing key throws
		// NumberFormatException.
		if (s.length()==1 && Character.isLetter(s.charAt(0))) {
			return new Integer(s.charAt(0));
		} else {
			return Integer.valueOf(s);
		}
	}
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
	public static ResourceBundle getBundle(Locale locale) {
		// A null locale falls back to the default locale; unlike getBundle(), this goes through
		// ResourceBundle.getBundle on every call.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, ResourceGeneratorMessages.class.getClassLoader());
	}

	/**
	 * Returns the bundle fixed at class initialisation, not one for the current default locale.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.m_bundle;
	}
}
