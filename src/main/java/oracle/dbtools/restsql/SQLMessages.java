/*
 * Maps message keys to text from the resource bundle named by BUNDLE_NAME, which is loaded once
 * for the default locale into a single shared instance when the class is initialised. The static
 * getString, get, format and getInteger methods all delegate to that instance. A key missing from
 * the bundle comes back as the key wrapped in exclamation marks instead of an exception. The from
 * methods do not look anything up; they wrap a key and its arguments in a TranslatableMessage tied
 * to this class. getBundle(Locale) loads a separate bundle for another locale.
 */
package oracle.dbtools.restsql;

public class SQLMessages {

	/**
	 * Each constant's value equals its name, so it can be passed straight to getString, format or
	 * from as a bundle key.
	 */
	public static final String ORDS_24004_CAUSE = "ORDS_24004_CAUSE";
	public static final String ORDS_24000_MESSAGE = "ORDS_24000_MESSAGE";
	public static final java.lang.String ContentTypeNotAccepted = "ContentTypeNotAccepted";
	public static final java.lang.String ORDS_24006_CAUSE = "ORDS_24006_CAUSE";
	public static final java.lang.String SQL_SCRIPT_DESCRIPTION = "SQL_SCRIPT_DESCRIPTION";
	public static final java.lang.String ORDS_24002_CAUSE = "ORDS_24002_CAUSE";
	public static final java.lang.String ORDS_24001_CAUSE = "ORDS_24001_CAUSE";
	public static final java.lang.String DisabledServletNotAvailable = "DisabledServletNotAvailable";
	public static final java.lang.String ORDS_24004_MESSAGE = "ORDS_24004_MESSAGE";
	public static final java.lang.String ORDS_24003_MESSAGE = "ORDS_24003_MESSAGE";
	public static final java.lang.String ORDS_24001_MESSAGE = "ORDS_24001_MESSAGE";
	public static final java.lang.String ORDS_24002_MESSAGE = "ORDS_24002_MESSAGE";
	public static final java.lang.String ORDS_24005_CAUSE = "ORDS_24005_CAUSE";
	public static final java.lang.String ORDS_24003_CAUSE = "ORDS_24003_CAUSE";
	public static final java.lang.String ORDS_24006_MESSAGE = "ORDS_24006_MESSAGE";
	public static final java.lang.String ORDS_24006_ACTION = "ORDS_24006_ACTION";
	public static final java.lang.String ORDS_24005_ACTION = "ORDS_24005_ACTION";
	public static final java.lang.String ORDS_24005_MESSAGE = "ORDS_24005_MESSAGE";
	public static final java.lang.String SQL_SCRIPT_LABEL = "SQL_SCRIPT_LABEL";
	public static final java.lang.String BadRequest = "BadRequest";
	public static final java.lang.String ORDS_24002_ACTION = "ORDS_24002_ACTION";
	public static final java.lang.String ORDS_24001_ACTION = "ORDS_24001_ACTION";
	public static final java.lang.String ORDS_24003_ACTION = "ORDS_24003_ACTION";
	public static final java.lang.String ORDS_24000_ACTION = "ORDS_24000_ACTION";
	public static final java.lang.String ORDS_24004_ACTION = "ORDS_24004_ACTION";
	public static final java.lang.String ORDS_24000_CAUSE = "ORDS_24000_CAUSE";

	/**
	 * the bundle name
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.restsql.SQLMessages"; //$NON-NLS-1$

	/**
	 * the instance
	 */
	private static final SQLMessages INSTANCE = new SQLMessages();

	/**
	 * Resolved once in the constructor and final, so a change to the default locale after class
	 * initialisation does not affect lookups through INSTANCE.
	 */
	private final java.util.ResourceBundle m_bundle;

	/**
	 * ctor
	 */
	private SQLMessages() {
		// Uses this class's own loader so the bundle is found beside the class; if no bundle
		// exists, getBundle throws MissingResourceException and initialisation of INSTANCE fails.
		m_bundle = java.util.ResourceBundle.getBundle(BUNDLE_NAME, java.util.Locale.getDefault(),
				SQLMessages.class.getClassLoader());
	}

	/**
	 * message from value
	 * 
	 * @param key the key
	 * @return the message
	 */
	public static oracle.dbtools.common.TranslatableMessage from(final String key) {
		return from(key, new Object[0]);
	}

	/**
	 * message from value
	 * 
	 * @param key  the key
	 * @param args the message arguments
	 * @return the message
	 */
	public static oracle.dbtools.common.TranslatableMessage from(final String key, final Object... args) {
		// Nothing is looked up here; the key and arguments are handed to TranslatableMessage
		// together with this class and an empty string.
		return new oracle.dbtools.common.TranslatableMessage(SQLMessages.class, key, "", args);
	}

	protected String getStringImpl(final String key) {
		try {
			return m_bundle.getString(key);
		} catch (java.util.MissingResourceException e) {
			// A missing key yields for example "!BadRequest!", so the gap shows in the output
			// instead of failing the caller.
			return '!' + key + '!';
		}
	}

	static public String getString(final String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * same as getString(key)
	 * 
	 * @param key the key
	 * @return the value
	 */
	static public String get(final String key) {
		return getString(key);
	}

	protected String formatImpl(final String key, final Object... msgs) {
		try {
			// MessageFormat fills placeholders such as {0} in the bundle text from msgs in order;
			// a missing key returns the same !key! marker without formatting.
			return java.text.MessageFormat.format(m_bundle.getString(key), msgs);
		} catch (java.util.MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	static public String format(final String key, final Object... msgs) {
		return INSTANCE.formatImpl(key, msgs);
	}

	final public Integer getIntegerImpl(final String key) {
		final String s = getStringImpl(key);
		// A single letter is returned as its character code, so "A" gives 65; anything else must
		// parse as a decimal integer, and a missing key's "!key!" marker makes Integer.valueOf
		// throw NumberFormatException.
		if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
			return new Integer(s.charAt(0));
		}
		return Integer.valueOf(s);
	}

	static public Integer getInteger(final String key) {
		return INSTANCE.getIntegerImpl(key);
	}

	static public java.util.ResourceBundle getBundle(final java.util.Locale locale) {
		// A null locale falls back to the JVM default; unlike getBundle(), this asks
		// ResourceBundle again on each call instead of returning INSTANCE's bundle.
		return java.util.ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? java.util.Locale.getDefault() : locale,
				SQLMessages.class.getClassLoader());
	}

	static public java.util.ResourceBundle getBundle() {
		// Returns the shared bundle that was fixed at class initialisation for the default locale
		// at that time.
		return INSTANCE.m_bundle;
	}

}
