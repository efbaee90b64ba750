package oracle.dbtools.http.dispatch.hooks;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.ServletRequests;

/**
 * Runs before a servlet serves a request: it lets the request through (possibly changed), answers
 * it itself, or refuses it.
 */
public abstract class DispatchHookBase {

	/**
	 * @return the request to hand to the servlet, or null when the hook has answered it and the
	 *         servlet is not to run
	 * @throws ServletResponseException when the request is refused
	 */
	public abstract HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response)
			throws ServletResponseException, IOException;

	/**
	 * @return the services of the request
	 */
	protected Services services(HttpServletRequest request) {
		// Looked up for each request, so a hook sees the services of that request rather than ones
		// fixed when it was made.
		return ServletRequests.getInstance().services(request);
	}
}
