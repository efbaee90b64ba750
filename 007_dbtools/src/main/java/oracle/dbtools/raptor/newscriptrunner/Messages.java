package oracle.dbtools.raptor.newscriptrunner;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the script engine itself, in Messages.properties beside this class.
 */
public final class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.Messages"; //$NON-NLS-1$

	private Messages() {
	}

	/** @return the message, or "!key!" when the key is missing */
	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
