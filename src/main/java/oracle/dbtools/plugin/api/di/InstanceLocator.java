package oracle.dbtools.plugin.api.di;

import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Finds the instances that a container provides.
 */
public interface InstanceLocator {
	/**
	 * @param qualifier the type asked for
	 * @return every instance of the type that can be built, in priority order
	 */
	<T> Iterable<T> select(TypeQualifier<T> qualifier);
}
