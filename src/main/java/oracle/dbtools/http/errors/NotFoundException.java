package oracle.dbtools.http.errors;

/**
 * 404 Not Found: no resource answers the request path.
 */
public class NotFoundException extends ServletResponseException {

    public NotFoundException() {
        super(404, null);
    }

    /**
     * With no arguments this gives an empty reasons list, like the no-argument constructor.
     */
    public NotFoundException(Reason... reasons) {
        super(404, null, reasons);
    }

    private static final long serialVersionUID = 1L;
}
