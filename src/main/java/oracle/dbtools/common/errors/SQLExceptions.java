package oracle.dbtools.common.errors;

import java.sql.SQLException;

/**
 * Helpers for {@link SQLException}s, which may carry the database's error behind a driver's.
 */
public final class SQLExceptions {

	private SQLExceptions() {
	}

	/**
	 * @return the first non-zero vendor error code of the exception and its causes, 0 when none
	 */
	public static int getErrorCode(SQLException e) {
		// Stops at a throwable that returns itself as its cause, so such a chain ends instead of
		// looping.
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (t instanceof SQLException && ((SQLException) t).getErrorCode() != 0) {
				return ((SQLException) t).getErrorCode();
			}
		}
		return 0;
	}
}
