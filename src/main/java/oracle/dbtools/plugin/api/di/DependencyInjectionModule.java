package oracle.dbtools.plugin.api.di;

import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * A group of provider classes, with the modules it needs.
 */
public interface DependencyInjectionModule {

	/**
	 * @return the modules that must be present before this one
	 */
	ModuleDependencies dependencies();

	/**
	 * @return the classes this module makes available for injection
	 */
	TypeReflections types();

	/**
	 * The array is only wrapped and handed on, never written.
	 */
	@SafeVarargs
	static ModuleDependencies requires(Class<? extends DependencyInjectionModule>... modules) {
		return new ModuleDependencies(modules);
	}

	/**
	 * Shorthand for implementing types(): the classes given become the module's providers.
	 */
	static TypeReflections types(Class<?>... types) {
		return TypeReflections.of(types);
	}
}
