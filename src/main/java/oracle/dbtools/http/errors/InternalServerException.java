package oracle.dbtools.http.errors;

/**
 * 500 Internal Server Error: the request failed through no fault of its own.
 */
public class InternalServerException extends ServletResponseException {

    public InternalServerException() {
        super(500, null);
    }

    /**
     * The cause's message, when it has one, follows the status in the exception message.
     */
    public InternalServerException(Throwable cause) {
        super(500, cause);
    }

    public InternalServerException(Throwable cause, Reason[] reasons) {
        super(500, cause, reasons);
    }

    private static final long serialVersionUID = 1L;
}
