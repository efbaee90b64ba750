/*
 * Declares the JSON dependency injection module under its fixed name. It requires no other modules
 * and registers itself plus the objects and streams providers as its types.
 */
package oracle.dbtools.json;

import javax.inject.Named;

import oracle.dbtools.json.objects.JSONObjectsProvider;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Dependency injection module for JSON streams and objects.
 */
@Provides
@Named(JSONModule.NAME)
public class JSONModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.json";

	public ModuleDependencies dependencies() {
		return DependencyInjectionModule.requires();
	}

	public TypeReflections types() {
		return DependencyInjectionModule.types(JSONModule.class, JSONObjectsProvider.class,
				JSONStreamsProvider.class);
	}
}
