/*
 * Declares a dependency injection module for RESTful services that requires the common and
 * configuration modules and lists itself and the RESTful services settings class as its types.
 */
package oracle.dbtools.rest;

import javax.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.rest.settings.RESTfulServicesSettings;

/**
 * Dependency injection module for RESTful services.
 */
@Provides
@Named(RESTfulServicesModule.NAME)
public class RESTfulServicesModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.rest";

	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class);
	}

	public TypeReflections types() {
		return DependencyInjectionModule.types(RESTfulServicesModule.class, RESTfulServicesSettings.class);
	}
}
