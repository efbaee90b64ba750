package oracle.dataingest.parser.model;

/**
 * A token of a WHERE clause filter that is not permitted: code 1 for a blacklisted word, 2 for a
 * token of no permitted type.
 */
public class InvalidTokenException extends Exception {

    /**
     * The code becomes ValidationResult.getResult(). The parser also uses 3 for an unclosed quote.
     */
    public InvalidTokenException(int errorCode, String message, Token token) {
        super(message);
        this.errorCode = errorCode;
        this.token = token;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Token getToken() {
        return token;
    }

    private final int errorCode;
    private final Token token;

    private static final long serialVersionUID = 1L;
}
