package oracle.dbtools.common.util;

/**
 * State that is set up once for the program and then for each thread that uses it.
 */
public interface PerThreadable {

	/**
	 * @return true when set up for the program and for the current thread
	 */
	boolean isSetup();

	/**
	 * Called once for the program, before setupThread on any thread.
	 */
	void setup();

	/**
	 * Called on each thread that uses the state after setup. isSetup is true only after both.
	 */
	void setupThread();

	void teardown();

	void teardownThread();
}
