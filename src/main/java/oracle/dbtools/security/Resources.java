package oracle.dbtools.security;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Messages of the password tools. */
final class Resources {
    private static final String BUNDLE_NAME = "oracle.dbtools.security.Resources"; //$NON-NLS-1$

    private Resources() {
    }

    /** The message with its arguments put in, or "!key!" when the key is missing. */
    static String format(String key, Object... args) {
        try {
            // Arguments fill {0}, {1} and so on in order. A single quote in the bundle text must
            // be doubled for it to appear.
            return MessageFormat.format(ResourceBundle.getBundle(BUNDLE_NAME).getString(key), args);
        } catch (MissingResourceException e) {
            // A missing bundle throws this same exception, so it also yields "!key!".
            return '!' + key + '!';
        }
    }
}
