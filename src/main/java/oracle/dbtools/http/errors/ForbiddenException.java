package oracle.dbtools.http.errors;

/**
 * 403 Forbidden: the request is not allowed, whoever signs in.
 */
public class ForbiddenException extends ServletResponseException {

    /**
     * With no reasons, the response shows only the status title.
     */
    public ForbiddenException() {
        super(403, null);
    }

    public ForbiddenException(Reason... reasons) {
        super(403, null, reasons);
    }

    private static final long serialVersionUID = 1L;
}
