/*
 * Registers the command-line module for dependency injection under its name, and offers the module
 * class itself and the Values type.
 */
package oracle.dbtools.cmdline;

import javax.inject.Named;

import oracle.dbtools.cmdline.io.Values;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Dependency injection module for the command line.
 */
@Provides
@Named(CmdLineModule.NAME)
public class CmdLineModule implements DependencyInjectionModule {
	public static final String NAME = "oracle.dbtools.cmdline";

	public ModuleDependencies dependencies() {
		// Called with no arguments, so this module depends on no other module.
		return DependencyInjectionModule.requires();
	}

	public TypeReflections types() {
		return DependencyInjectionModule.types(CmdLineModule.class, Values.class);
	}
}
