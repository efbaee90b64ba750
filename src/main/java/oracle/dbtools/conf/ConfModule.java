/*
 * Declares a dependency injection module that requires no other modules and registers itself and
 * ConfSettings as its types.
 */
package oracle.dbtools.conf;

import javax.inject.Named;

import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Dependency injection module for the configuration settings.
 */
@Provides
@Named(ConfModule.NAME)
public class ConfModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.conf";

	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires();
	}

	public TypeReflections types() {
		return DependencyInjectionModule.types(ConfModule.class, ConfSettings.class);
	}
}
