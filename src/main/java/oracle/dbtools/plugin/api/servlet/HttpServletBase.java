package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the program's servlets: the dispatcher hands a servlet its own errors first.
 */
public abstract class HttpServletBase extends HttpServlet {

	/**
	 * Called by the dispatcher when handling the request failed.
	 *
	 * @param status the HTTP status of the failure
	 * @param cause  the failure
	 * @return true when this servlet wrote the error response; false (the default) leaves it to
	 *         the default error page
	 */
	public boolean onError(HttpServletRequest request, HttpServletResponse response, int status, Throwable cause)
			throws ServletException, IOException {
		// This writes nothing and returns false, so the default error page is used. An override
		// that writes its own response must return true.
		return false;
	}

	private static final long serialVersionUID = 1L;
}
