package oracle.dbtools.common.util;

import java.io.Closeable;

/**
 * A value per thread, used only between {@link #setup()} and {@link #teardown()}. A value that is
 * {@link Closeable} is closed when its thread is torn down.
 */
public class PerThread<T> {

	/**
	 * @return true when set up and the current thread holds a value
	 */
	public boolean isSetup() {
		return setup && values.get() != null;
	}

	/**
	 * @return The current thread's value, null when there is none
	 */
	public T get() {
		// setup is volatile so a teardown on one thread is seen by all; values stay per thread
		// regardless.
		return setup ? values.get() : null;
	}

	public void setup() {
		setup = true;
	}

	public void setupThread(T value) {
		// Any earlier value of this thread is closed before it is replaced.
		teardownThread();
		values.set(value);
	}

	public void teardown() {
		// Only the calling thread's value is cleared; other threads must call teardownThread
		// themselves.
		teardownThread();
		setup = false;
	}

	public void teardownThread() {
		T value = values.get();
		// The value is removed before closing, so the thread never keeps a closed value.
		values.remove();
		if (value instanceof Closeable) {
			Closeables.close((Closeable) value);
		}
	}

	@Override
	public String toString() {
		return "PerThread [setup=" + setup + ", value=" + values.get() + "]";
	}

	private volatile boolean setup;
	private final ThreadLocal<T> values = new ThreadLocal<>();
}
