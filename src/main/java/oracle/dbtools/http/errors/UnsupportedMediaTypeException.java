package oracle.dbtools.http.errors;

/**
 * 415 Unsupported Media Type: the resource does not accept the request's content type.
 */
public class UnsupportedMediaTypeException extends ServletResponseException {

    public UnsupportedMediaTypeException(Reason[] reasons) {
        // reasons may be null, which gives an empty list.
        super(415, null, reasons);
    }

    private static final long serialVersionUID = 1L;
}
