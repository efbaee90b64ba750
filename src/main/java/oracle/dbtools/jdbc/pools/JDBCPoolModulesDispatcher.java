package oracle.dbtools.jdbc.pools;

import java.util.Collections;
import java.util.List;

import javax.servlet.ServletRequest;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModuleSet;

/**
 * Finds the resource module of a request among the modules of the request's pool: the module
 * whose base path starts the request's path.
 */
@Provides
public class JDBCPoolModulesDispatcher {

	/**
	 * @return the module, null when the pool has no module of that path
	 */
	public XMLResourceModuleSet.Module module(ServletRequest request, String path) {
		for (XMLResourceModuleSet.Module module : modules(request)) {
			final String base = module.basePath();
			// A base without a leading slash gets one, so base "hr" matches path "/hr/emp"; null
			// or empty bases never match. The first match in list order wins.
			if (base != null && !base.isEmpty() && path != null && path.startsWith(base.startsWith("/") ? base : "/" + base)) {
				return module;
			}
		}
		return null;
	}

	private static List<XMLResourceModuleSet.Module> modules(ServletRequest request) {
		final Services services = ServletRequests.getInstance().services(request);
		// Only the first JDBCPoolModules service is used; with none, the list is empty and module
		// returns null.
		for (JDBCPoolModules modules : services.acquireAll(oracle.dbtools.plugin.api.types.TypeQualifier.provides(JDBCPoolModules.class), true)) {
			return modules.metadata().modules();
		}
		return Collections.emptyList();
	}
}
