package oracle.dbtools.crest.swingui.editor.storage.oracle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The labels of the properties of the storage objects of the maker's database, from the bundle
 * {@code Messages.properties} beside this class.
 */
public class Messages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Messages.class.getName());

	/**
	 * @return the label of the key, the key marked with '!' when the bundle lacks it
	 */
	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
