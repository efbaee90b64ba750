package oracle.dbtools.util.encoding;

/**
 * Data that cannot be encoded.
 */
public class EncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause so the underlying failure stays in the stack trace.
	 */
	public EncodingException(String message, Throwable cause) {
		super(message, cause);
	}
}
