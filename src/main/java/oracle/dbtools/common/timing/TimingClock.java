package oracle.dbtools.common.timing;

import java.time.Instant;

/**
 * A source of the current time, replaceable in tests.
 */
@FunctionalInterface
public interface TimingClock {
	/**
	 * Clocks.asClock adapts this to a java.time.Clock for code that needs one.
	 */
	Instant now();
}
