package oracle.dbtools.crest.model;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the design model, from the bundle {@code Messages.properties} beside this class.
 */
public class Messages {

	/**
	 * Loaded once, when the class is first used. A missing bundle makes class initialization fail.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Messages.class.getName());

	/**
	 * @return the message of the key, the key marked with '!' when the bundle lacks it
	 */
	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// E.g. the key Foo gives !Foo!, so a missing entry shows up where the text is used.
			return '!' + key + '!';
		}
	}
}
