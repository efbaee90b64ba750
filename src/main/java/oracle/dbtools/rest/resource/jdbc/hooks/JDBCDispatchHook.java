package oracle.dbtools.rest.resource.jdbc.hooks;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.errors.ServletResponseException;

/**
 * The pre-dispatch hook of the REST services: a stored function of the database that runs before
 * a service and decides whether it runs.
 */
public interface JDBCDispatchHook {

	/**
	 * @see oracle.dbtools.http.dispatch.hooks.DispatchHookBase#before(Servlet, HttpServletRequest,
	 *      HttpServletResponse)
	 */
	HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response)
			throws ServletResponseException, IOException;

	/**
	 * @return the name of the stored function, or null for none
	 */
	String preHook();
}
