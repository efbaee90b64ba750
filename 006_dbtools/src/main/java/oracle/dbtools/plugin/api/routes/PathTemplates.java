package oracle.dbtools.plugin.api.routes;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.http.WebApplication;

/**
 * Tells which path template a request dispatched by the web application matched.
 */
@Provides
public class PathTemplates {

	/**
	 * @return the matched template's name and parameters, from the attributes the web application
	 *         sets on dispatch
	 */
	public PathTemplateMatch matchedTemplate(HttpServletRequest request) {
		final Object name = request.getAttribute(WebApplication.TEMPLATE_NAME_ATTRIBUTE);
		final RoutePatternMatch match = (RoutePatternMatch) request.getAttribute(WebApplication.MATCH_ATTRIBUTE);
		return new PathTemplateMatch() {
			@Override
			public String name() {
				return name == null ? "" : name.toString();
			}

			@Override
			public MultiMap<String, String> parameters() {
				return match == null ? java.util.Collections::emptyMap : match.parameters();
			}
		};
	}
}
