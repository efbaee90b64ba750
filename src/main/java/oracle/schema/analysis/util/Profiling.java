package oracle.schema.analysis.util;

/**
 * Elapsed-time helper of the analysis: the nanoseconds since a start taken with {@link #start()}.
 */
public class Profiling {

	public static long start() {
		return System.nanoTime();
	}

	public static long elapsedMillis(long start) {
		// Integer division truncates toward zero: 1,999,999 ns gives 1 ms, and 999,999 ns gives 0.
		return (System.nanoTime() - start) / 1000000;
	}
}
