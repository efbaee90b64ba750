package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;

/**
 * Turns a database error met by a resource generator into the error response.
 */
public final class ResourceGeneratorErrors {

	private ResourceGeneratorErrors() {
	}

	public static ResourceGeneratorErrors getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the exception instead of throwing it, so callers write "throw handle(e)" and the
	 * compiler sees the branch end.
	 */
	public ServletResponseException handle(SQLException e) {
		return JDBCServletResponseExceptions.handle(e);
	}

	/**
	 * One shared instance; it holds no state.
	 */
	private static final ResourceGeneratorErrors INSTANCE = new ResourceGeneratorErrors();
}
