package oracle.dbtools.common.timing;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * One measure of an {@link ExecutionTimer}, from its start.
 */
public class ExecutionTiming {

	ExecutionTiming(Log log, long start) {
		this.log = log;
		this.start = start;
	}

	/**
	 * Logs the time since the start.
	 */
	public void stop() {
		// Integer division truncates: 1_999_999 ns logs as 1 ms. Each call logs the time since the
		// same start.
		log.fine("Executed in " + (System.nanoTime() - start) / 1_000_000 + " ms");
	}

	private final Log log;

	private final long start;
}
