package oracle.dbtools.apex.statistics;

import java.util.Date;

/**
 * An error that a request met, and when.
 */
public final class ErrorMessage {

	ErrorMessage(Date date, String message) {
		this.date = date;
		this.message = message;
	}

	/**
	 * Returns a copy, so a caller cannot change the stored time.
	 */
	public Date getDate() {
		return new Date(date.getTime());
	}

	public String getMessage() {
		return message;
	}

	private final Date date;
	private final String message;
}
