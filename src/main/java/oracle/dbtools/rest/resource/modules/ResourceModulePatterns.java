package oracle.dbtools.rest.resource.modules;

import javax.inject.Inject;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The patterns of the services that modules define: a module's base path joined to a template's.
 */
@Provides
public class ResourceModulePatterns {

	@Inject
	public ResourceModulePatterns(RoutePatterns patterns) {
		this.patterns = patterns;
	}

	/**
	 * @return the pattern of the template below the module's base path, both as the module
	 *         metadata holds them ({@code hr/} and {@code emp/:id} give {@code /hr/emp/:id})
	 */
	public RoutePattern servicePattern(String basePath, String pattern) {
		final String base = basePath == null ? "" : basePath;
		// The join may double slashes, which are then collapsed: "hr/" and "emp/:id" give
		// "/hr//emp/:id", then "/hr/emp/:id"; null for both gives "/".
		final String path = ("/" + base + "/" + (pattern == null ? "" : pattern)).replaceAll("/{2,}", "/");
		return patterns.routePattern(path);
	}

	private final RoutePatterns patterns;
}
