/*
 * Checked exception for property lookups; getMessage returns only the Message field, which the
 * constructor and setMessage assign, never the superclass message.
 */
package oracle.dbtools.raptor.liquibase.exception;

/**
 * Class for handling property based exceptions
 */
public class PropertyNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;
	String Message = null;

	@Override
	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public PropertyNotFoundException(String message) {
		Message = message;
	}
}
