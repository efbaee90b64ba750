package oracle.soda;

/**
 * Stand-in for the document store client's error: the members the program calls.
 */
public class OracleException extends Exception {

	public OracleException(String message) {
		super(message);
	}

	public OracleException(Throwable cause) {
		super(cause);
	}

	private static final long serialVersionUID = 1L;
}
