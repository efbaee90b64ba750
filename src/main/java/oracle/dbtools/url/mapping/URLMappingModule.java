/*
 * Declares the dependency-injection module for URL mapping under the name held in NAME. It lists
 * the modules this one requires and the classes it contributes.
 */
package oracle.dbtools.url.mapping;

import javax.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.common.jdbc.JDBCCommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.url.mapping.cloud.LegacyCloudTenantMappingLoader;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifiers;

/**
 * Dependency injection module for the mapping of requests to database pools.
 */
@Provides
@Named(URLMappingModule.NAME)
public class URLMappingModule implements DependencyInjectionModule {
	/**
	 * Also used in the module's own Named annotation.
	 */
	public static final String NAME = "oracle.dbtools.url.mapping";

	public ModuleDependencies dependencies() {
		// The common, configuration and JDBC modules are declared as requirements.
		return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class, JDBCCommonModule.class);
	}

	public TypeReflections types() {
		// The module class itself is listed next to the two tenant mapping classes.
		return DependencyInjectionModule.types(LegacyCloudTenantMappingLoader.class, TenantMappingIdentifiers.class,
				URLMappingModule.class);
	}
}
