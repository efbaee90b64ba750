package oracle.dbtools.crest.exports;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the DDL builders, from the bundle {@code Messages.properties} beside this class.
 */
public class Messages {

	/**
	 * Loaded once with the class; a missing bundle fails class initialisation.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Messages.class.getName());

	/**
	 * @return the message of the key, the key marked with '!' when the bundle lacks it
	 */
	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows as !key! in the text instead of failing the generation.
			return '!' + key + '!';
		}
	}
}
