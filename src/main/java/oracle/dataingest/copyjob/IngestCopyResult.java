package oracle.dataingest.copyjob;

/**
 * The outcome of one table task: done, its return code (0 for success, -1 for failure), a
 * message, the failure to hand on (if any) and the copy's details.
 */
public class IngestCopyResult {

    public boolean isDoneFlag() {
        return doneFlag;
    }

    public void setDoneFlag(boolean doneFlag) {
        this.doneFlag = doneFlag;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public ORDSCopyResult getCopyResult() {
        return copyResult;
    }

    public void setCopyResult(ORDSCopyResult copyResult) {
        this.copyResult = copyResult;
    }

    /**
     * Each field is set on its own; nothing keeps doneFlag, retcode and exception in step, so read
     * retcode for the outcome rather than inferring it from the other fields.
     */
    private boolean doneFlag;
    private int retcode;
    private String message;
    private Exception exception;
    private ORDSCopyResult copyResult;
}
