package oracle.dbtools.http.errors;

import oracle.dbtools.common.errors.Problem;

/**
 * 503 Service Unavailable: the service is off or cannot reach what it needs (e.g. its database).
 */
public class ServiceUnavailableException extends ServletResponseException {

    /**
     * The level of a failure of the server itself, as against one of the request.
     */
    public static final java.util.logging.Level SERVER_ERROR = Problem.SERVER_ERROR;

    /**
     * @param level the level of the failure, such as {@link #SERVER_ERROR}
     */
    public ServiceUnavailableException(java.util.logging.Level level, Throwable cause) {
        super(503, cause);
    }

    public ServiceUnavailableException(Throwable cause) {
        super(503, cause);
    }

    /**
     * @param problem the occurrence; its message is the reason given
     */
    public ServiceUnavailableException(Problem.Instance problem) {
        // problem must not be null. Its message becomes the only reason, with no field, and no
        // cause is kept.
        super(503, null, Reason.reason(null, problem.message()));
    }

    private static final long serialVersionUID = 1L;
}
