package oracle.dbtools.standalone;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the standalone server and its commands.
 */
public class StandaloneMessages {
	private static final String BUNDLE_NAME = "oracle.dbtools.standalone.StandaloneMessages";

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
			StandaloneMessages.class.getClassLoader());

	/**
	 * A missing key returns "!key!", so a missing text shows in the output and does not throw.
	 */
	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String get(String key) {
		return getString(key);
	}

	public static String format(String key, Object... arguments) {
		try {
			return MessageFormat.format(BUNDLE.getString(key), arguments);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private StandaloneMessages() {
	}
}
