/*
 * Dependency-injection module registered under the name oracle.dbtools.jdbc.pools. dependencies()
 * lists the common, configuration, JDBC, cache, JSON, HTTP, REST, URL mapping and command-line
 * modules it requires. types() registers for injection the pool cache, the startup validator, the
 * modules dispatcher, tenant mappings, the local dependencies and pool configuration classes, the
 * local resource modules and the local and remote tenant mapping loaders.
 */
package oracle.dbtools.jdbc.pools;

import javax.inject.Named;

import oracle.dbtools.cache.CacheModule;
import oracle.dbtools.cmdline.CmdLineModule;
import oracle.dbtools.common.CommonModule;
import oracle.dbtools.common.jdbc.JDBCCommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.http.HttpModule;
import oracle.dbtools.jdbc.pools.local.LocalDependencies;
import oracle.dbtools.jdbc.pools.local.LocalPoolConfig;
import oracle.dbtools.jdbc.pools.local.LocalPoolConfigDependencies;
import oracle.dbtools.jdbc.pools.local.LocalResourceModules;
import oracle.dbtools.jdbc.pools.local.LocalTenantMappingLoader;
import oracle.dbtools.jdbc.pools.remote.RemoteTenantMappingLoader;
import oracle.dbtools.json.JSONModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.rest.RESTfulServicesModule;
import oracle.dbtools.url.mapping.URLMappingModule;

/**
 * Dependency injection module for JDBC pools.
 * 
 */
@Provides
@Named(JDBCPoolsModule.NAME)
public class JDBCPoolsModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.jdbc.pools";

	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class, JDBCCommonModule.class,
				CacheModule.class, JSONModule.class, HttpModule.class, RESTfulServicesModule.class,
				URLMappingModule.class, CmdLineModule.class);
	}

	public TypeReflections types() {
		return DependencyInjectionModule.types(JDBCPoolCache.class, JDBCPoolValidator.class,
				JDBCPoolModulesDispatcher.class, JDBCPoolsModule.class, JDBCTenantMappings.class,
				LocalDependencies.class, LocalPoolConfig.class, LocalPoolConfigDependencies.class,
				LocalResourceModules.class, LocalTenantMappingLoader.class, RemoteTenantMappingLoader.class);
	}
}
