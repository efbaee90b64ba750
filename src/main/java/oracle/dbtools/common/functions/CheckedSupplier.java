package oracle.dbtools.common.functions;

/**
 * Supplies a value and may fail with any exception.
 */
@FunctionalInterface
public interface CheckedSupplier<T> {
	/**
	 * Unlike java.util.function.Supplier, this may throw checked exceptions to its caller.
	 */
	T get() throws Exception;
}
