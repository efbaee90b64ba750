/*
 * Registers the common utilities with dependency injection under the name in NAME. It declares
 * ConfModule as its one required module and lists the classes that make up the module.
 */
package oracle.dbtools.common;

import javax.inject.Named;

import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.common.immutables.Sets;
import oracle.dbtools.common.pools.PoolSettings;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.tash.TashTemplatesProvider;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Dependency injection module for the common utilities.
 */
@Provides
@Named(CommonModule.NAME)
public class CommonModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.common";

	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires(ConfModule.class);
	}

	public TypeReflections types() {
		// CommonModule lists itself alongside the seven utility classes.
		return DependencyInjectionModule.types(CommonModule.class, Connections.class, IOStreamsProvider.class, Maps.class,
				PoolSettings.class, Secrets.class, Sets.class, TashTemplatesProvider.class);
	}
}
