package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.util.ResourceBundle;

/**
 * Base of the script runner's message bundles: a message looked up for the session of a
 * connection. The bundle of the default locale serves every session.
 */
public class NLSMessages {

	protected NLSMessages() {
	}

	/**
	 * @param bundle the bundle's base name
	 * @param key the message key
	 * @param conn the session the message is for (may be null)
	 * @return the message
	 * @throws java.util.MissingResourceException when the bundle or the key is missing
	 */
	public static String getString(String bundle, String key, Connection conn) {
		// conn is never read, so null is accepted, and a message is never adapted to the session's
		// language.
		return ResourceBundle.getBundle(bundle).getString(key);
	}
}
