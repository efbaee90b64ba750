package oracle.dbtools.raptor.newscriptrunner.apex;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.utils.NLSMessages;

/** Messages of the application exporter. */
public final class ApexMessages extends NLSMessages {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.apex.ApexMessages"; //$NON-NLS-1$

    private ApexMessages() {
    }

    /** The message, or "!key!" when the key is missing. */
    public static String getString(String key) {
        try {
            // The bundle is looked up on every call, for the default locale.
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            // A missing key does not throw; it shows in the output as the key between exclamation
            // marks.
            return '!' + key + '!';
        }
    }
}
