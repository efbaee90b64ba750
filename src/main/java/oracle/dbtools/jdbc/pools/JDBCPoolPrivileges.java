package oracle.dbtools.jdbc.pools;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.rest.resource.modules.xml.ModulePrivileges;

/**
 * The privileges that a pool defines itself, protecting its paths and modules.
 */
public interface JDBCPoolPrivileges extends HasAuthorizationMappings, ModulePrivileges {

	/**
	 * @return the constraint protecting the request, null when none does
	 */
	AuthorizationConstraint authorizationConstraint(HttpServletRequest request);

	/**
	 * @return the name of the privilege protecting the module, null when none does
	 */
	@Override
	String modulePrivilege(String moduleName);

	/**
	 * JDBCPoolURLMapping registers this object as HasAuthorizationMappings for the pool's
	 * requests.
	 */
	AuthorizationMappings mappings();
}
