package oracle.dbtools.common.functions;

/**
 * A value that may have failed to load.
 */
public interface HasValidity<T> {

	/**
	 * @return The load error, null when there was none
	 */
	Throwable error();

	/**
	 * @return The value
	 * @throws Exception when it is not valid
	 */
	T get() throws Exception;

	/**
	 * NOT_PRESENT is also not valid, so isValid() is false for it.
	 */
	Validity validity();

	/**
	 * @return true when the value loaded
	 */
	default boolean isValid() {
		return validity().isValid();
	}
}
