package oracle.dbtools.http.errors;

import oracle.dbtools.common.errors.Problem;

/**
 * 503 Service Unavailable: the service is off or cannot reach what it needs (e.g. its database).
 */
public class ServiceUnavailableException extends ServletResponseException {

    public ServiceUnavailableException(Throwable cause) {
        super(503, cause);
    }

    /**
     * @param problem the occurrence; its message is the reason given
     */
    public ServiceUnavailableException(Problem.Instance problem) {
        super(503, null, Reason.reason(null, problem.message()));
    }

    private static final long serialVersionUID = 1L;
}
