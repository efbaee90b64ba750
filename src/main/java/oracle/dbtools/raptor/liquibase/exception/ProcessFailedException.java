/*
 * Checked exception that wraps a failure with a message. The cause is passed to the superclass and
 * also kept in its own field. getMessage returns the separately stored message, which setMessage
 * can replace.
 */
package oracle.dbtools.raptor.liquibase.exception;

/**
 * Class for reporting on generic exceptions
 */
public class ProcessFailedException extends Exception {
	private static final long serialVersionUID = 1L;
	
	String originalMessage = null;
	Exception originalException;
	
	@Override
	public String getMessage() {
		return originalMessage;
	}

	public Exception getOriginalException() {
		return originalException;
	}

	public void setMessage(String message) {
		this.originalMessage = message;
	}

	public ProcessFailedException(Exception exception,String message) {
		super(message,exception);
		this.originalMessage = message;
		this.originalException = exception;
	}
}
