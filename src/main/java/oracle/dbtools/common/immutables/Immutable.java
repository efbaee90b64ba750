package oracle.dbtools.common.immutables;

import oracle.dbtools.common.builder.CanBuild;

/**
 * Marks a type whose instances never change; a changed copy is made with a builder.
 */
public interface Immutable {

	/**
	 * Makes the changed copy of an immutable T.
	 */
	interface Builder<T> extends CanBuild<T> {
	}
}
