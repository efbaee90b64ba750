package oracle.dbtools.restsql;

import oracle.dbtools.http.errors.ServiceUnavailableException;

/**
 * {@link SQLServlet} is called while the setting {@code restEnabledSql.active} is not true.
 */
public class SQLServletDisabledException extends ServiceUnavailableException {
	private static final long serialVersionUID = 1L;

	/**
	 * Always reports SERVICE_DISABLED, so there is nothing for a caller to pass.
	 */
	SQLServletDisabledException() {
		super(SQLServletError.SERVICE_DISABLED.asProblemInstance().build());
	}
}
