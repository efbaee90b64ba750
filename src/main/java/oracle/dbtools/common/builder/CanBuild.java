package oracle.dbtools.common.builder;

/**
 * A builder of T.
 */
public interface CanBuild<T> {
	/**
	 * This may return the same instance on repeated calls.
	 */
	T build();
}
