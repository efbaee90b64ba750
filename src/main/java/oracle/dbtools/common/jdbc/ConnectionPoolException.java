package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.errors.ServiceUnavailableTrait;

/**
 * A pool that cannot give connections, and why.
 */
public class ConnectionPoolException extends RuntimeException implements ServiceUnavailableTrait {

	private static final long serialVersionUID = 1L;

	/**
	 * @param error     why the pool is unavailable
	 * @param cause     the failure behind it, or null
	 * @param arguments the values of the error message's placeholders
	 */
	public ConnectionPoolException(ServiceUnavailableError error, Throwable cause, Object... arguments) {
		// The text is the error's message with its placeholders filled from the arguments. The
		// error itself is kept so error() can report it.
		super(error.message(arguments).toString(), cause);
		this.error = error;
	}

	@Override
	public ServiceUnavailableError error() {
		return error;
	}

	private final ServiceUnavailableError error;
}
