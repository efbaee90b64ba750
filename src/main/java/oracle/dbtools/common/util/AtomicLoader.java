package oracle.dbtools.common.util;

import java.util.concurrent.Callable;

import oracle.dbtools.common.UnrecoverableException;

/**
 * Loads a value once, on first use, and keeps it. A failed load is not kept: the next
 * {@link #get()} tries again.
 */
public final class AtomicLoader<T> {

	public AtomicLoader(Callable<? extends T> loader) {
		this.loader = loader;
	}

	/**
	 * @return The loaded value
	 * @throws UnrecoverableException wrapping the loader's exception
	 */
	public T get() {
		T current = value;
		if (current == null) {
			synchronized (this) {
				// Read again under the lock, because another thread may have stored the value
				// while this one waited.
				current = value;
				if (current == null) {
					try {
						current = loader.call();
					} catch (Exception e) {
						throw UnrecoverableException.unrecoverable(e);
					}
					// Stored only after the loader returns. A null result is not kept either, so
					// the next get() calls the loader again.
					value = current;
				}
			}
		}
		return current;
	}

	private final Callable<? extends T> loader;
	private volatile T value;
}
