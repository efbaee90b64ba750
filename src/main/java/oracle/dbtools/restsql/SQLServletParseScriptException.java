package oracle.dbtools.restsql;

import oracle.dbtools.http.errors.BadRequestException;

/**
 * The body sent to {@link SQLServlet} could not be read as a script.
 */
public class SQLServletParseScriptException extends BadRequestException {
	private static final long serialVersionUID = 1L;

	/**
	 * The cause must not be null. A cause with no message gives the text "null" through
	 * String.valueOf.
	 */
	SQLServletParseScriptException(final Throwable cause) {
		super(SQLServletError.ERROR_PARSING_SCRIPT
				.asProblemInstance(p -> p.message(String.valueOf(cause.getMessage()))).build());
	}
}
