package oracle.dbtools.http.errors;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Why a request failed: the part of the request at fault (a header, a field, ...) and a message.
 */
public final class Reason {

    /**
     * @param field   the part of the request at fault
     * @param message what is wrong with it
     */
    public static Reason reason(String field, Translatable message) {
        // field may be null. The reason then prints as the message alone.
        return new Reason(field, message);
    }

    private Reason(String field, Translatable message) {
        this.field = field;
        this.message = message;
    }

    public String field() {
        return field;
    }

    public Translatable message() {
        return message;
    }

    @Override
    public String toString() {
        // With no field, a null message prints as "null" rather than throwing.
        return field == null ? String.valueOf(message) : field + ": " + message;
    }

    private final String field;
    private final Translatable message;
}
