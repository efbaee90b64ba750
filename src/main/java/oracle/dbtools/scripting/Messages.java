package oracle.dbtools.scripting;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.utils.NLSMessages;

/** Messages of the SCRIPT command. */
public final class Messages extends NLSMessages {
    private static final String BUNDLE_NAME = "oracle.dbtools.scripting.Messages"; //$NON-NLS-1$

    private Messages() {
    }

    /** The message, or "!key!" when the key is missing. */
    public static String getString(String key) {
        try {
            // The bundle is looked up on each call; a missing bundle also throws
            // MissingResourceException, so it too yields "!key!".
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
