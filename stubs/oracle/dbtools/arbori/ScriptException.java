/*
 * Stand-in for the error of the program's Arbori runtime: a program that does not compile or run.
 */
package oracle.dbtools.arbori;

public class ScriptException extends javax.script.ScriptException {
    private static final long serialVersionUID = 1L;
    /** Character offset of the error in the program's text. */
    public int offset;

    public ScriptException(String message) {
        super(message);
    }

    public ScriptException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public ScriptException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
