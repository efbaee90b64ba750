package oracle.dbtools.raptor.liquibase.exception;

/**
 * Marker exception signalling a skipped record
 */
public class SkippedRecordException extends Exception {
	/**
	 * Carries no message or cause; only its type tells callers a record was skipped.
	 */
	private static final long serialVersionUID = 1L;
}
