package oracle.dbtools.http.errors.jdbc;

import java.sql.SQLException;

import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * Turns a database error met while serving a request into the error response.
 */
public final class JDBCServletResponseExceptions {

	private JDBCServletResponseExceptions() {
	}

	/**
	 * @return the error response for the database error: a server error carrying it
	 */
	public static ServletResponseException handle(SQLException e) {
		// Every SQLException maps to 500. It stays the cause, and its message is added to the
		// exception message.
		return new InternalServerException(e);
	}
}
