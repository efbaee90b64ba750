package oracle.dbtools.sqlcl.commands.dg;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the Data Guard commands. A missing key gives "!key!".
 */
public final class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.sqlcl.commands.dg.Messages"; //$NON-NLS-1$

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
