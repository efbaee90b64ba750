package oracle.dbtools.url.mapping;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * A request seen in the scope of its URL mapping: its services are the mapping's. Closing it
 * closes the connections that the mapping put into that scope.
 */
public final class URLMappedRequest extends HttpServletRequestWrapper implements AutoCloseable {

	private URLMappedRequest(HttpServletRequest request, Services scope) {
		super(request);
		this.scope = scope;
	}

	/**
	 * The request must be an HttpServletRequest, since it is cast without a check. The builder is
	 * built once here, and the result becomes the request's scope.
	 */
	public static URLMappedRequest from(ServletRequest request, Services.Builder services) {
		return new URLMappedRequest((HttpServletRequest) request, services.build());
	}

	public Services scope() {
		return scope;
	}

	@Override
	public Object getAttribute(String name) {
		// Whoever reads the services attribute through this wrapper gets the mapping's scope, not
		// the outer request's services.
		return Services.SERVICES_ATTRIBUTE.equals(name) ? scope : super.getAttribute(name);
	}

	@Override
	public void close() {
		// A failed close is ignored so that the remaining connections of the scope are still
		// closed.
		for (Connection conn : scope.acquireAll(TypeQualifier.provides(Connection.class), true)) {
			try {
				conn.close();
			} catch (SQLException e) {
				// the connection is gone already
			}
		}
	}

	private final Services scope;
}
