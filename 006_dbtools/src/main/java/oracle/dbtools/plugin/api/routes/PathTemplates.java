package oracle.dbtools.plugin.api.routes;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.http.WebApplication;

/**
 * The path templates of the dispatched requests.
 */
@Provides
public class PathTemplates {

	@Inject
	public PathTemplates() {
	}

	/**
	 * @return the template that dispatched the request, with its parameters; null when the request
	 *         was not dispatched by a template
	 */
	public PathTemplateMatch matchedTemplate(HttpServletRequest request) {
		Object match = request.getAttribute(WebApplication.MATCH_ATTRIBUTE);
		if (!(match instanceof RoutePatternMatch)) {
			return null;
		}
		Object name = request.getAttribute(WebApplication.TEMPLATE_NAME_ATTRIBUTE);
		return new PathTemplateMatch(name == null ? "" : name.toString(), ((RoutePatternMatch) match).parameters());
	}
}
