package oracle.dbtools.plugin.api.conf;

import java.time.Instant;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A span of time, as used by settings. Its text form is a number with an optional unit: {@code ms},
 * {@code s}, {@code m}, {@code h} or {@code d}, e.g. {@code 5m}; a bare number counts seconds. A
 * span of zero or less is disabled.
 */
public final class TimeDuration implements Comparable<TimeDuration> {

	/**
	 * No checks here: a zero or negative amount is kept as given and makes the span disabled. A
	 * null unit makes toMillis and toString fail.
	 */
	public TimeDuration(long amount, TimeUnit unit) {
		this.amount = amount;
		this.unit = unit;
	}

	/**
	 * @param text e.g. {@code 30s}, {@code 5m}, {@code 250ms}
	 * @return the duration
	 * @throws IllegalArgumentException when the text is not a duration
	 */
	public static TimeDuration parse(String text) {
		// A null text throws NullPointerException, not IllegalArgumentException.
		String t = text.trim().toLowerCase(Locale.ROOT);
		int end = t.length();
		// Walks back over trailing non-digits to split off the unit, so "30 s" and "30s" both
		// parse. Text with no digits leaves end at 0 and then fails as a number.
		while (end > 0 && !Character.isDigit(t.charAt(end - 1))) {
			end--;
		}
		String suffix = t.substring(end).trim();
		TimeUnit unit;
		switch (suffix) {
		case "ms":
			unit = TimeUnit.MILLISECONDS;
			break;
		// A bare number counts seconds, so "90" is 90s.
		case "":
		case "s":
			unit = TimeUnit.SECONDS;
			break;
		case "m":
			unit = TimeUnit.MINUTES;
			break;
		case "h":
			unit = TimeUnit.HOURS;
			break;
		case "d":
			unit = TimeUnit.DAYS;
			break;
		default:
			throw new IllegalArgumentException("Not a time duration: " + text);
		}
		try {
			// A leading sign is accepted, so "-5m" parses to a disabled span. A decimal such as
			// "1.5h" fails here.
			return new TimeDuration(Long.parseLong(t.substring(0, end).trim()), unit);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a time duration: " + text, e);
		}
	}

	/**
	 * @return the amount, in this span's own unit
	 */
	public long duration() {
		return amount;
	}

	public long toMillis() {
		// TimeUnit.toMillis saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
		return unit.toMillis(amount);
	}

	/**
	 * @return false for a span of zero or less
	 */
	public boolean enabled() {
		return amount > 0;
	}

	/**
	 * @param start the start of the span
	 * @param now   the present
	 * @return true when this span has passed since start
	 */
	public boolean exceeded(Instant start, Instant now) {
		// A span has passed once start plus its length is not after now. A zero span has passed at
		// once.
		return !start.plusMillis(toMillis()).isAfter(now);
	}

	/**
	 * @param startMillis the start of the span, in epoch milliseconds
	 * @param nowMillis   the present, in epoch milliseconds
	 * @return true when this span has passed since start
	 */
	public boolean exceeded(long startMillis, long nowMillis) {
		return startMillis + toMillis() <= nowMillis;
	}

	@Override
	public int compareTo(TimeDuration other) {
		return Long.compare(toMillis(), other.toMillis());
	}

	@Override
	public boolean equals(Object obj) {
		// Spans are equal by milliseconds across units, so 60s equals 1m. hashCode uses
		// milliseconds to match.
		return obj instanceof TimeDuration && ((TimeDuration) obj).toMillis() == toMillis();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(toMillis());
	}

	@Override
	public String toString() {
		// Gives the text that parse reads back. Units only the constructor admits, such as
		// microseconds, fall back to whole milliseconds, truncating.
		switch (unit) {
		case MILLISECONDS:
			return amount + "ms";
		case MINUTES:
			return amount + "m";
		case HOURS:
			return amount + "h";
		case DAYS:
			return amount + "d";
		case SECONDS:
			return amount + "s";
		default:
			return toMillis() + "ms";
		}
	}

	private final long amount;
	private final TimeUnit unit;
}
