/*
 * Defines each REST-enabled SQL failure with its HTTP error code, its logging level and a number
 * offset added to 24000, so SQL_SCRIPT_STARTS_WITH_JSON gives 24004. asProblemInstance builds the
 * product error messages for that number from SQLMessages and fills in the arguments a constant
 * needs. It then lets the caller add more through a Consumer and returns a Problem instance
 * builder that callers complete with build().
 */
package oracle.dbtools.restsql;

import java.util.function.Consumer;
import java.util.logging.Level;

import oracle.dbtools.common.errors.ErrorCode;
import oracle.dbtools.common.errors.Problem;
import oracle.dbtools.common.errors.ProductErrorMessages;
import oracle.dbtools.common.http.HttpErrorCodes;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.http.HttpHeader;

/**
 * Errors for {@link SQLServlet}
 */
enum SQLServletError {
	/** Content type header not specified in the request. */
	CONTENT_TYPE_MISSING(HttpErrorCodes.BAD_REQUEST, Problem.TRACE, 5),
	ERROR_PARSING_SCRIPT(HttpErrorCodes.BAD_REQUEST, Problem.TRACE, 0),
	/** Error happened when reading request body. */
	ERROR_READING_REQUEST_BODY(HttpErrorCodes.INTERNAL_SERVER_ERROR, Problem.SERVER_ERROR, 1),
	/** Request body is missing (empty request). */
	REQUEST_BODY_MISSING(HttpErrorCodes.BAD_REQUEST, Problem.TRACE, 2),
	SERVICE_DISABLED(HttpErrorCodes.SERVICE_UNAVAILABLE, Problem.AUDIT, 3),
	SQL_SCRIPT_STARTS_WITH_JSON(HttpErrorCodes.BAD_REQUEST, Problem.TRACE, 4),
	FORBIDDEN_COMMAND(HttpErrorCodes.BAD_REQUEST, Problem.TRACE, 6)
	;
	private final ErrorCode errorCode;
	private final int errorNumber;
	private final Level logLevel;
	private static final int ERROR_NUMBER_PREFIX = 24000;

	SQLServletError(final ErrorCode errorCode, final Level logLevel, int errorNumber) {
		this.errorCode = errorCode;
		this.logLevel = logLevel;
		this.errorNumber = ERROR_NUMBER_PREFIX + errorNumber;
	}
	
	Problem.Instance.Builder asProblemInstance() {
		// Adds nothing beyond the arguments productErrorMessage already sets.
		return asProblemInstance(f -> {});
	}

	Problem.Instance.Builder asProblemInstance(final Consumer<ProductErrorMessages.Builder> formatter) {
		final ProductErrorMessages.Builder b = productErrorMessage();
		// The caller's formatter runs after the per-constant arguments from productErrorMessage
		// have been applied.
		formatter.accept(b);
		return Problem.builder(errorCode, logLevel).build().instance().using(b.build());
	}

	private ProductErrorMessages.Builder productErrorMessage() {
		final ProductErrorMessages.Builder b = ProductErrorMessages.from(SQLMessages.class, errorNumber);
		// Only these three constants get arguments here; the others, FORBIDDEN_COMMAND among them,
		// get only what the caller's formatter adds.
		switch (this) {
		case SERVICE_DISABLED:
			// Passes the setting name, the value it should be set to, and the product name.
			b.action("restEnabledSql.active", "true", Version.INSTANCE.getProductName());
			break;
		case SQL_SCRIPT_STARTS_WITH_JSON:
			b.cause(HttpHeader.CONTENT_TYPE.text(), ContentTypes.SQL.mediaType())
					.action(HttpHeader.CONTENT_TYPE.text(), ContentTypes.SQL.mediaType(), ContentTypes.JSON.mediaType());
			break;
		case CONTENT_TYPE_MISSING:
			b.message(HttpHeader.CONTENT_TYPE.text())
					.cause(HttpHeader.CONTENT_TYPE.text())
					.action(HttpHeader.CONTENT_TYPE.text(), ContentTypes.SQL.mediaType(), ContentTypes.JSON.mediaType());
			break;
		default:
		}
		return b;
	}
}
