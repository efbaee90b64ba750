package oracle.dbtools.dbapi;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * A servlet of the database API that manages the database's files and software on the server's
 * own machine, which it can do on Unix and Linux only: elsewhere (Windows) it answers every
 * request with 404 Not Found.
 */
public abstract class UnixOnlyHttpServlet extends HttpServletBase {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// A path separator other than '/' is taken as not Unix; throwing here keeps any doGet from
		// running, so subclasses need no check of their own.
		if (File.separatorChar != '/') {
			throw new NotFoundException(
					Reason.reason(null, new TranslatableMessage(DBAPIMessages.class, "OnlyOnUnix", "")));
		}
		super.service(req, resp);
	}

	private static final long serialVersionUID = 1L;
}
