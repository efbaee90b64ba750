package oracle.dbtools.plugin.api.servlet;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Tells a servlet about the API group (see {@code @BelongsTo}) its request was dispatched in.
 */
@Provides
@ApplicationScoped
public final class VersionedPlugins {

	/**
	 * The request attribute holding the base path of the matched group, relative to the servlet
	 * path: e.g. {@code /_/instance-api/stable/}, {@code /} for servlets in no group. Set by the
	 * dispatcher.
	 */
	public static final String BASE_PATH_ATTRIBUTE = VersionedPlugins.class.getName() + ".basePath";

	/**
	 * @return the group of the request
	 */
	public VersionedPlugin versionedPlugin(HttpServletRequest request) {
		Object basePath = request.getAttribute(BASE_PATH_ATTRIBUTE);
		// The group's base path is appended to the context and servlet paths. A missing attribute
		// counts as "/", the servlet root.
		String path = request.getContextPath() + (request.getServletPath() == null ? "" : request.getServletPath())
				+ (basePath == null ? "/" : basePath.toString());
		// The absolute path replaces the request URL's path but keeps its scheme, host and port.
		return new VersionedPlugin(URI.create(request.getRequestURL().toString()).resolve(path));
	}

	/**
	 * An API group as seen by one request.
	 */
	public static final class VersionedPlugin {
		VersionedPlugin(URI base) {
			this.base = base;
		}

		/**
		 * @return the URI of the group's metadata catalog
		 */
		public URI metadataCatalogURI() {
			// Resolved relative to the base. The base must end in "/", or its last segment is
			// replaced.
			return base.resolve("metadata-catalog/");
		}

		private final URI base;
	}
}
