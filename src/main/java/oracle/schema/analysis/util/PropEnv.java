/*
 * Reads a setting by key from a JVM system property, falling back to an environment variable of
 * the same name. The typed overloads return the default when neither is set or the value is empty,
 * and parse the value otherwise. A system property set to an empty string hides the environment
 * variable and gives the default.
 */
package oracle.schema.analysis.util;

public class PropEnv {

    public static String getPropEnv(String keyName, String defaultValue) {
        String val = System.getProperty(keyName);
        if (val == null) {
            val = System.getenv(keyName);
        }
        if (val != null && !val.isEmpty()) {
            return val;
        }
        return defaultValue;
    }

    public static int getPropEnv(String keyName, int defaultValue) {
        String val = System.getProperty(keyName);
        if (val == null) {
            val = System.getenv(keyName);
        }
        if (val != null && !val.isEmpty()) {
            // Integer.valueOf throws NumberFormatException for a non-numeric value instead of
            // falling back to the default.
            return Integer.valueOf(val);
        }
        return defaultValue;
    }

    public static Double getPropEnv(String keyName, double defaultValue) {
        String val = System.getProperty(keyName);
        if (val == null) {
            val = System.getenv(keyName);
        }
        if (val != null && !val.isEmpty()) {
            return Double.valueOf(val);
        }
        return defaultValue;
    }

    public static Boolean getPropEnv(String keyName, boolean defaultValue) {
        String val = System.getProperty(keyName);
        if (val == null) {
            val = System.getenv(keyName);
        }
        if (val != null && !val.isEmpty()) {
            // Boolean.valueOf yields true only for "true" in any case; any other text gives false,
            // not the default.
            return Boolean.valueOf(val);
        }
        return defaultValue;
    }

    /**
     * Returns null when neither source is set, and an empty string is returned as is.
     */
    public static String getPropEnv(String keyName) {
        String val = System.getProperty(keyName);
        if (val == null) {
            val = System.getenv(keyName);
        }
        return val;
    }
}
