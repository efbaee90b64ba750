package oracle.dbtools.http.servlet;

/**
 * A response that tells the status set on it so far.
 */
public interface ServletResponseState {

	/**
	 * The latest status set, which may still change until the response is committed.
	 */
	int getStatus();
}
