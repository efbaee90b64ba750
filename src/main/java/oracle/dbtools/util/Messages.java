package oracle.dbtools.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Messages of the tools' helpers, from Messages.properties beside this class. */
public class Messages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Messages.class.getName());

    /**
     * A key missing from the bundle comes back unchanged instead of throwing.
     */
    public static String get(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
