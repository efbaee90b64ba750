package oracle.dbtools.restsql;

import oracle.dbtools.http.errors.BadRequestException;

/**
 * A request to {@link SQLServlet} that cannot be run, reported with its {@link SQLServletError}.
 */
public class SQLServletBadRequestException extends BadRequestException {
	private static final long serialVersionUID = 1L;

	SQLServletBadRequestException(final SQLServletError error) {
		super(error.asProblemInstance().build());
	}

	/**
	 * The cause is recorded by its string form, so a null cause shows as the text "null" rather
	 * than failing.
	 */
	SQLServletBadRequestException(final SQLServletError error, final Throwable cause) {
		super(error.asProblemInstance(p -> p.cause(String.valueOf(cause))).build());
	}
}
