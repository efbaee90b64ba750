package oracle.dbtools.rest.resource.modules.jdbc;

import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.routes.RoutePattern;

/**
 * The handler chosen for a template is not there, or its module is not published.
 */
public class ResourceHandlerNotFoundException extends NotFoundException {

	public ResourceHandlerNotFoundException(RoutePattern pattern, Number handlerId) {
		this.pattern = pattern;
		this.handlerId = handlerId;
	}

	@Override
	public String getMessage() {
		// Built on each call; a null pattern or handler id shows as "null" instead of failing.
		return "No handler " + handlerId + " for " + pattern;
	}

	private final Number handlerId;
	private final RoutePattern pattern;
	private static final long serialVersionUID = 1L;
}
