/*
 * Checked exception for SQL failures; getMessage returns the Message field that the constructor or
 * setMessage fills, not the superclass text.
 */
package oracle.dbtools.raptor.liquibase.exception;

/**
 * Class for handling sql exceptions
 */
public class CustomSqlException extends Exception {
	private static final long serialVersionUID = 1L;
	String Message = null;

	@Override
	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public CustomSqlException(String message) {
		Message = message;
	}
}
