package oracle.dbtools.raptor.liquibase.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the LIQUIBASE command and the library calls. A missing key gives the key itself
 * between exclamation marks.
 */
public final class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.liquibase.core.Messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, when the class initialises. If the bundle is missing, the class
	 * itself fails to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
