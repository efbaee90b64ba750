package oracle.dbtools.security;

/** A password that breaks a rule of its validator. */
public class PasswordValidatorException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * This is a checked exception, so callers of a validator must handle or declare it.
     */
    public PasswordValidatorException(String message) {
        super(message);
    }
}
