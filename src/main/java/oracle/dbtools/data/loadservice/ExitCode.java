package oracle.dbtools.data.loadservice;

/**
 * The outcome of a load or cloud step: its severity, with the short and full message of the last
 * step that set it.
 */
public final class ExitCode {

    /**
     * Each level is one shared instance, so a message set on it is seen by every holder of that
     * level until it is set again.
     */
    public static final ExitCode EXIT_SUCCESS = new ExitCode(0);
    public static final ExitCode EXIT_WARNING = new ExitCode(1);
    public static final ExitCode EXIT_ERROR = new ExitCode(2);
    public static final ExitCode EXIT_SEVERE = new ExitCode(3);

    private final int code;
    /**
     * Both messages start empty until a step sets them.
     */
    private String shortMessage = "";
    private String message = "";

    private ExitCode(int code) {
        this.code = code;
    }

    /** @return 0 for success, then 1 to 3 for a warning, an error and a severe error */
    public int getCode() {
        return code;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
