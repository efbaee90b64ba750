package oracle.dbtools.http.errors;

/**
 * 400 Bad Request: the request is malformed or its content is not valid.
 */
public class BadRequestException extends ServletResponseException {

    public BadRequestException() {
        super(400, null);
    }

    public BadRequestException(Throwable cause) {
        super(400, cause);
    }

    public BadRequestException(Reason... reasons) {
        super(400, null, reasons);
    }

    private static final long serialVersionUID = 1L;
}
