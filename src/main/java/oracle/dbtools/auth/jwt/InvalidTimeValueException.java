package oracle.dbtools.auth.jwt;

/**
 * A token's iat, nbf or exp claims do not allow its use now.
 */
public class InvalidTimeValueException extends RuntimeException {
    public InvalidTimeValueException() {
        // Fixed message; it does not say which claim failed.
        super("The token's time claims do not allow its use now");
    }

    private static final long serialVersionUID = 1L;
}
