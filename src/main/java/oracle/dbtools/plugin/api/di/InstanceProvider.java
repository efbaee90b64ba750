package oracle.dbtools.plugin.api.di;

/**
 * Gives an instance that may be missing.
 */
public interface InstanceProvider<T> {
	/**
	 * @return true when {@link #get()} gives an instance
	 */
	boolean isAvailable();

	/**
	 * @return the instance
	 * @throws oracle.dbtools.common.di.MissingDependencyException when none is available
	 */
	T get();
}
