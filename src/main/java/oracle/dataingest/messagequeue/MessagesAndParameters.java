package oracle.dataingest.messagequeue;

/**
 * A message of a data copy as it is handed back: its time, its message key and the values of the
 * key's parameters.
 */
public class MessagesAndParameters {

    /**
     * The timestamp arrives already as text; this class neither parses nor formats it.
     */
    public MessagesAndParameters(String timestamp, String message, NameValuePair[] nameValueParameters) {
        this.timestamp = timestamp;
        this.message = message;
        this.nameValueParameters = nameValueParameters;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public NameValuePair[] getNameValueParameters() {
        // The array itself is returned, so changes made by the caller show in this object.
        return nameValueParameters;
    }

    /**
     * The value of one parameter of a message.
     */
    public static class NameValuePair {

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // For example, name "rows" and value "10" give "rows=10"; a null part prints as
            // "null".
            return name + "=" + value;
        }

        private final String name;
        private final String value;
    }

    private final String timestamp;
    private final String message;
    private final NameValuePair[] nameValueParameters;
}
