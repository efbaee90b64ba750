package oracle.dbtools.http.errors;

import oracle.dbtools.common.errors.Problem;

/**
 * 400 Bad Request: the request is malformed or its content is not valid.
 */
public class BadRequestException extends ServletResponseException {

    /**
     * With no reasons and no cause, ErrorResponses shows only the status title.
     */
    public BadRequestException() {
        super(400, null);
    }

    public BadRequestException(Throwable cause) {
        super(400, cause);
    }

    public BadRequestException(Reason... reasons) {
        super(400, null, reasons);
    }

    /**
     * @param problem the occurrence; its message is the reason given
     */
    public BadRequestException(Problem.Instance problem) {
        // The reason names no header and carries the problem's message.
        super(400, null, Reason.reason(null, problem.message()));
    }

    private static final long serialVersionUID = 1L;
}
