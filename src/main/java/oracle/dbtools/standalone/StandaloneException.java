package oracle.dbtools.standalone;

/**
 * The embedded server could not be configured or started.
 */
public class StandaloneException extends Exception {

	public StandaloneException(String message) {
		super(message);
	}

	public StandaloneException(String message, Throwable cause) {
		super(message, cause);
	}

	private static final long serialVersionUID = 1L;
}
