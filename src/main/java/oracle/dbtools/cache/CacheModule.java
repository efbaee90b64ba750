/*
 * Registers the metadata caching module for dependency injection under its name, with the
 * configuration module as its one dependency, and offers the cache configuration and settings
 * types along with the module class itself.
 */
package oracle.dbtools.cache;

import javax.inject.Named;

import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Dependency injection module for metadata caching.
 */
@Provides
@Named(CacheModule.NAME)
public class CacheModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.cache";

	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires(ConfModule.class);
	}

	public TypeReflections types() {
		return DependencyInjectionModule.types(CacheConfigurations.class, CacheModule.class, CacheSettings.class);
	}
}
