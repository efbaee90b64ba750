/*
 * Gives each kind of failure its HTTP status number through statusCode(), such as 400 for
 * BAD_REQUEST and 503 for SERVICE_UNAVAILABLE.
 */
package oracle.dbtools.common.http;

import oracle.dbtools.common.errors.ErrorCode;

/**
 * The HTTP statuses of failures.
 */
public enum HttpErrorCodes implements ErrorCode {
	BAD_REQUEST(400), INTERNAL_SERVER_ERROR(500), SERVICE_UNAVAILABLE(503);

	HttpErrorCodes(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public int statusCode() {
		return statusCode;
	}

	private final int statusCode;
}
