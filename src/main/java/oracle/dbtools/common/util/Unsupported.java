package oracle.dbtools.common.util;

/**
 * Refuses an operation the object does not offer.
 */
public final class Unsupported {

	private Unsupported() {
	}

	/**
	 * @throws UnsupportedOperationException always
	 */
	public static <T> T unsupported() {
		// The generic return type lets any method write "return unsupported();" whatever it
		// returns.
		throw new UnsupportedOperationException();
	}
}
