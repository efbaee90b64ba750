package oracle.dbtools.rest.script.model;

import java.sql.ResultSet;

import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.plugin.api.pagination.PaginationState;

/**
 * What running one statement gave: rows, update counts, the values of a call, or a failure.
 * Closing it closes the statement that owns its rows.
 */
public interface SQLResult extends AutoCloseable {

	/**
	 * @return the failure, null when the statement ran
	 */
	Throwable getThrowable();

	/**
	 * @return the rows of a query, else null
	 */
	ResultSet getResultSet();

	/**
	 * @return the paging of the query's rows, else null
	 */
	PaginationState getPaginationState();

	/**
	 * @return the update counts, else null
	 */
	int[] getDMLResults();

	/**
	 * @return the values a JDBC call gave back, else null
	 */
	BindableCallResults getCallResult();

	/**
	 * Narrowed to throw no checked exception, so a result in try-with-resources needs no catch.
	 */
	@Override
	void close();
}
