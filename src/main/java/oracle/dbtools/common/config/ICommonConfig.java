package oracle.dbtools.common.config;

/**
 * The database tools' own settings.
 */
public interface ICommonConfig {

    /** The settings' store: the tools' preferences, given as system properties. */
    final class Storage {

        private static final Storage INSTANCE = new Storage();

        private Storage() {
        }

        public static Storage getInstance() {
            return INSTANCE;
        }

        /** @return the setting's value, or null when it is not set */
        public String getString(String key) {
            // Read on every call, so a property set later is seen; a null key throws
            // NullPointerException.
            return System.getProperty(key);
        }
    }
}
