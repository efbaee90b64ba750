package oracle.dbtools.common.concurrent;

/**
 * Decides whether a failed attempt is tried again.
 */
@FunctionalInterface
public interface RetryStrategy {

	/**
	 * @param attempt The number of the attempt that failed, 1 for the first
	 * @param error   Its error
	 * @return true to try again
	 */
	boolean retry(int attempt, Exception error);

	/** Never try again. */
	RetryStrategy NEVER = (attempt, error) -> false;

	/**
	 * @return A strategy that makes at most the given number of attempts
	 */
	static RetryStrategy attempts(int max) {
		// attempts(3) retries after failures 1 and 2 but not 3; a max of 1 or less never retries.
		return (attempt, error) -> attempt < max;
	}
}
