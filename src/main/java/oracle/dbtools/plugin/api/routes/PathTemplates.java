package oracle.dbtools.plugin.api.routes;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.http.WebApplication;

/**
 * Tells a {@code @Dispatches} servlet which of its templates the request matched.
 */
@Provides
@ApplicationScoped
public final class PathTemplates {

	/**
	 * @return the matched template, as recorded by the dispatcher; null for a request that was
	 *         not dispatched
	 */
	public PathTemplateMatch matchedTemplate(HttpServletRequest request) {
		Object name = request.getAttribute(WebApplication.TEMPLATE_NAME_ATTRIBUTE);
		Object match = request.getAttribute(WebApplication.MATCH_ATTRIBUTE);
		// Only the name decides whether there is a match. When it is set, the match attribute is
		// cast to RoutePatternMatch, so the dispatcher must set both together.
		return name == null ? null
				: new PathTemplateMatch(name.toString(), ((RoutePatternMatch) match).parameters());
	}
}
