package oracle.dbtools.common.errors;

/**
 * An exception that tells why a database service is unavailable.
 */
public interface ServiceUnavailableTrait {
	/**
	 * Lets callers read the reason whatever class the exception is.
	 */
	ServiceUnavailableError error();
}
