/*
 * Stand-in for the error of the program's Arbori runtime: a program that does not compile or run.
 */
package oracle.dbtools.arbori;

public class ScriptException extends Exception {
    private static final long serialVersionUID = 1L;

    public ScriptException(String message) {
        super(message);
    }

    public ScriptException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public ScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
