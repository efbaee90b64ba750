package oracle.dbtools.url.mapping;

import javax.servlet.ServletException;

/**
 * The database that a URL mapping targets cannot be used now.
 */
public class TargetNotAvailableException extends ServletException {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is null when the target reported itself invalid without throwing.
	 */
	public TargetNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
