/*
 * Reports a rejected MySQL client command as a bad request built from FORBIDDEN_COMMAND; the same
 * arguments, which in SQLServlet are the matched command, go to both the cause and the message.
 */
package oracle.dbtools.restsql;

import oracle.dbtools.common.errors.ProductErrorMessages;
import oracle.dbtools.http.errors.BadRequestException;

public class SQLServletForbiddenCommandException extends BadRequestException {
	private static final long serialVersionUID = 8860865239559660239L;

	SQLServletForbiddenCommandException(final Object... arguments) {
		super(SQLServletError.FORBIDDEN_COMMAND.asProblemInstance(p -> configure(p, arguments)).build());
	}

	private static void configure(final ProductErrorMessages.Builder errorMessage, final Object... arguments) {
		errorMessage.cause(arguments);
		errorMessage.message(arguments);
	}
}
