/*
 * Builds, for each local pool folder, a filter that attaches to a pool the privileges and resource
 * modules read from that folder. It uses the injected log and the two sets of loading
 * dependencies.
 */
package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import javax.inject.Inject;

import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModuleSet;
import oracle.dbtools.rest.resource.privileges.json.JSONPrivilegeSet;

/**
 * Gives a local pool the resource modules ({@code metadata/modules/*.xml}) and privileges
 * ({@code metadata/privileges/*.json}) of its folder.
 */
@Provides
public class LocalResourceModules {

	@Inject
	LocalResourceModules(Log log, XMLResourceModuleSet.Dependencies modules, JSONPrivilegeSet.Dependencies privileges) {
		this.log = log;
		this.modules = modules;
		this.privileges = privileges;
	}

	JDBCPoolFilter filter(Path poolFolder) {
		return pool -> {
			// The local variable shadows the field, hence this.privileges for the dependencies.
			// Both objects are created afresh each time the filter runs, and the modules object
			// gets this same privileges instance.
			final LocalPoolPrivileges privileges = new LocalPoolPrivileges(log, this.privileges, poolFolder);
			return pool.with(privileges, new LocalPoolModules(log, modules, privileges, poolFolder));
		};
	}

	private final Log log;
	private final XMLResourceModuleSet.Dependencies modules;
	private final JSONPrivilegeSet.Dependencies privileges;
}
