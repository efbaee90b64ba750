package oracle.dbtools.scripting;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.utils.NLSMessages;

/** Messages and help of the SCRIPT command. */
public final class ScriptingMessages extends NLSMessages {
    private static final String BUNDLE_NAME = "oracle.dbtools.scripting.ScriptingMessages"; //$NON-NLS-1$

    private ScriptingMessages() {
    }

    /** The message, or "!key!" when the key is missing. */
    public static String getString(String key) {
        try {
            // The bundle is looked up on every call. A missing bundle and a missing key both throw
            // MissingResourceException and land in the catch below.
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
