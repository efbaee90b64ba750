package oracle.dbtools.common.errors;

/**
 * The kind of a failure, as the HTTP status a response reports it with.
 */
public interface ErrorCode {

	/**
	 * The HTTP status a failed response is sent with, for example 404.
	 */
	int statusCode();
}
