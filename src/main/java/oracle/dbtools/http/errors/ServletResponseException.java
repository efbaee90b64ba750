package oracle.dbtools.http.errors;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A request that ends with an HTTP error status. The dispatcher renders it through
 * {@link ErrorResponses}.
 */
public class ServletResponseException extends RuntimeException {

    /**
     * @param statusCode the HTTP status
     * @param cause      the cause, may be null
     * @param reasons    why the request failed, may be null
     */
    public ServletResponseException(int statusCode, Throwable cause, Reason... reasons) {
        // The message is built from the arguments alone, because super must run before any field
        // is set.
        super(message(statusCode, cause, reasons), cause);
        this.statusCode = statusCode;
        // Cloned, so the caller cannot change the reasons afterwards. Null gives an empty list,
        // and the list is fixed-size.
        this.reasons = reasons == null ? Collections.emptyList() : Arrays.asList(reasons.clone());
    }

    public int statusCode() {
        return statusCode;
    }

    public List<Reason> reasons() {
        return reasons;
    }

    /**
     * Example: status 404, no reasons, and a cause whose message is "boom" give "404 boom".
     */
    private static String message(int statusCode, Throwable cause, Reason[] reasons) {
        StringBuilder text = new StringBuilder().append(statusCode);
        if (reasons != null) {
            for (Reason reason : reasons) {
                text.append(' ').append(reason);
            }
        }
        if (cause != null && cause.getMessage() != null) {
            text.append(' ').append(cause.getMessage());
        }
        return text.toString();
    }

    private static final long serialVersionUID = 1L;
    private final int statusCode;
    private final transient List<Reason> reasons;
}
