package oracle.dbtools.http.resources;

import javax.inject.Inject;

import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes the handlers that serve static files over HTTP.
 */
@Provides
@ApplicationScoped
public class HttpResources {

	@Inject
	public HttpResources() {
	}

	/**
	 * @param resources the files to serve, by path
	 */
	public Builder serve(Resources resources) {
		// Each call gives a new builder. The handler keeps whatever base path is set when build is
		// called.
		return new Builder(resources);
	}

	public static final class Builder {
		private Builder(Resources resources) {
			this.resources = resources;
		}

		/**
		 * @param basePath the path, below the web application, where the files are served
		 *                 ("_/jet" serves "a.js" at ".../_/jet/a.js")
		 */
		public Builder basePath(String basePath) {
			// The handler trims a leading and a trailing '/', so "/_/jet/" and "_/jet" serve
			// alike.
			this.basePath = basePath;
			return this;
		}

		public HttpResourceHandler build() {
			return new HttpResourceHandler(resources, basePath);
		}

		private final Resources resources;
		/**
		 * Defaults to empty, so files are served from the top of the path info.
		 */
		private String basePath = "";
	}
}
