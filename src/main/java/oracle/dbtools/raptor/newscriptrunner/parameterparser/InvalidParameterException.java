package oracle.dbtools.raptor.newscriptrunner.parameterparser;

/** A command's arguments that it cannot take. */
public class InvalidParameterException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * No message is given, so getMessage returns null for this form.
     */
    public InvalidParameterException() {
    }

    public InvalidParameterException(String message) {
        super(message);
    }
}
