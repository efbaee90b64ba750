package oracle.dbtools.http.servlet;

import javax.inject.Inject;

import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.http.WebApplication;

/**
 * What a servlet that the web application dispatches to depends on: the base path, below the
 * mapped path, of the API group that its services belong to ({@link WebApplication#GROUPS}).
 */
@Provides
public class DispatchableServletDependencies {

	@Inject
	public DispatchableServletDependencies() {
	}

	/**
	 * @return the base path of the API's services ({@code /_/db-api/stable/}); {@code /} for none
	 */
	public String basePath(APIDescription api) {
		// An API that is not in GROUPS falls back to its name between slashes, so "x" gives "/x/".
		return api == null ? "/" : WebApplication.GROUPS.getOrDefault(api.name(), "/" + api.name() + "/");
	}
}
