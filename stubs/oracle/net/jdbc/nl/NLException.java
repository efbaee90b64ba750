/*
 * Stand-in for the database maker's network-configuration parser error (oracle.net.jdbc.nl).
 */
package oracle.net.jdbc.nl;

public class NLException extends Exception {
    private static final long serialVersionUID = 1L;

    public NLException(String message) {
        super(message);
    }
}
