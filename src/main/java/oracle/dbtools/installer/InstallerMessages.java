package oracle.dbtools.installer;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the installer's script runs, from the bundle of the same name.
 */
public class InstallerMessages {
	private static final String BUNDLE_NAME = "oracle.dbtools.installer.InstallerMessages";

	/**
	 * Loaded once, when the class is initialised, in the default locale of that moment. A missing
	 * bundle makes class initialisation fail.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
			InstallerMessages.class.getClassLoader());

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

	/**
	 * Missing keys give the same "!key!" text. Arguments fill {0}, {1}, ... by MessageFormat
	 * rules, so a single quote in the text must be doubled.
	 */
	public static String format(String key, Object... arguments) {
		try {
			return MessageFormat.format(BUNDLE.getString(key), arguments);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private InstallerMessages() {
	}
}
