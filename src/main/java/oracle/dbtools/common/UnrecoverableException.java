package oracle.dbtools.common;

/**
 * An unchecked error that the caller cannot recover from. It wraps a checked cause, or carries a
 * translatable message.
 */
public class UnrecoverableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause the cause; an UnrecoverableException is returned as is
	 * @return the exception to throw
	 */
	public static UnrecoverableException unrecoverable(Throwable cause) {
		if (cause instanceof UnrecoverableException) {
			// Returned as is, so wrapping twice does not nest.
			return (UnrecoverableException) cause;
		}
		// The message is the cause's toString(), its class name and message.
		return new UnrecoverableException(String.valueOf(cause), cause);
	}

	/**
	 * @param message the message
	 * @return the exception to throw
	 */
	public static UnrecoverableException unrecoverable(TranslatableMessage message) {
		// Rendered in the default locale when built, with no cause.
		return new UnrecoverableException(message.toString(), null);
	}

	protected UnrecoverableException(String message, Throwable cause) {
		super(message, cause);
	}
}
