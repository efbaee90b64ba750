package oracle.dataingest.model;

/**
 * A failure of a data copy or of a filter check, with what to do with it on the way out: whether
 * its message is logged to the copy's messages, and whether it is handed on to the web server.
 */
public class ADPDIRunTimeException extends RuntimeException {

    /**
     * Only this constructor can ask for the message to be logged to the copy's messages.
     */
    public ADPDIRunTimeException(String message, boolean addLogErrorMessageOnExit, boolean throwExceptionToORDS) {
        super(message);
        this.addLogErrorMessageOnExit = addLogErrorMessageOnExit;
        this.throwExceptionToORDS = throwExceptionToORDS;
    }

    /**
     * A wrapped cause is never logged to the copy's messages on exit.
     */
    public ADPDIRunTimeException(String message, Throwable cause, boolean throwExceptionToORDS) {
        super(message, cause);
        this.addLogErrorMessageOnExit = false;
        this.throwExceptionToORDS = throwExceptionToORDS;
    }

    public boolean isAddLogErrorMessageOnExit() {
        return addLogErrorMessageOnExit;
    }

    public boolean isThrowExceptionToORDS() {
        return throwExceptionToORDS;
    }

    private final boolean addLogErrorMessageOnExit;
    private final boolean throwExceptionToORDS;

    private static final long serialVersionUID = 1L;
}
