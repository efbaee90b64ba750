/*
 * Adapts a Callable to a CheckedSupplier; both may throw any Exception, so nothing is wrapped.
 */
package oracle.dbtools.common.functions;

import java.util.concurrent.Callable;

/**
 * Adapters between functional types.
 */
public final class Functions {

	private Functions() {
	}

	public static <T> CheckedSupplier<T> checked(final Callable<T> callable) {
		return callable::call;
	}
}
