package oracle.dbtools.raptor.vault;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.utils.NLSMessages;

/** Messages of the VAULT command. */
public final class VaultMessages extends NLSMessages {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.vault.VaultMessages"; //$NON-NLS-1$

    private VaultMessages() {
    }

    /** The message, or "!key!" when the key is missing. */
    public static String getString(String key) {
        // The bundle is looked up on every call. A missing bundle or a missing key both yield e.g.
        // "!VaultCmd.0!" instead of throwing.
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
