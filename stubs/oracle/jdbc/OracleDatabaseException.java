/*
 * Stand-in for the database maker's error of the server, the cause of a SQLException: it gives
 * the position in the statement's text where the error stands.
 */
package oracle.jdbc;

public class OracleDatabaseException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorPosition;

    public OracleDatabaseException(String message, int errorPosition) {
        super(message);
        this.errorPosition = errorPosition;
    }

    public int getErrorPosition() {
        return errorPosition;
    }
}
