/*
 * Holds the module classes named through DependencyInjectionModule.requires and hands them out as
 * a list, in the order given.
 */
package oracle.dbtools.plugin.api.di;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The modules that a {@link DependencyInjectionModule} needs.
 */
public final class ModuleDependencies {

	ModuleDependencies(Class<? extends DependencyInjectionModule>[] modules) {
		// The unmodifiable wrapper stops callers of modules() from changing the list.
		this.modules = Collections.unmodifiableList(Arrays.asList(modules));
	}

	public List<Class<? extends DependencyInjectionModule>> modules() {
		return modules;
	}

	private final List<Class<? extends DependencyInjectionModule>> modules;
}
