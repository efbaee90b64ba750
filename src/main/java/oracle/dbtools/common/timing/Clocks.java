/*
 * Adapts a TimingClock to java.time.Clock. asClock wraps it in a UTC adapter whose instant() reads
 * the timing clock on every call. withZone returns a new adapter over the same timing clock with
 * only the zone changed.
 */
package oracle.dbtools.common.timing;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * Adapters for {@link TimingClock}.
 */
public final class Clocks {

	private Clocks() {
	}

	/**
	 * @return A UTC {@link Clock} that reads the timing clock
	 */
	public static Clock asClock(final TimingClock clock) {
		return new TimingClockAdapter(clock, ZoneOffset.UTC);
	}

	private static final class TimingClockAdapter extends Clock {
		TimingClockAdapter(TimingClock clock, ZoneId zone) {
			this.clock = clock;
			this.zone = zone;
		}

		@Override
		public ZoneId getZone() {
			return zone;
		}

		@Override
		public Clock withZone(ZoneId zone) {
			return new TimingClockAdapter(clock, zone);
		}

		@Override
		public Instant instant() {
			return clock.now();
		}

		private final TimingClock clock;
		private final ZoneId zone;
	}
}
