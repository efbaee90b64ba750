package oracle.dbtools.common.util;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Writes points in time as ISO 8601 text in UTC, as in {@code 2024-01-31T12:00:00Z}.
 */
public final class Timestamps {

	private Timestamps() {
	}

	public static String toString(Timestamp timestamp) {
		return timestamp == null ? null : FORMAT.format(timestamp.toInstant());
	}

	/**
	 * @param millis milliseconds since the epoch
	 */
	public static String toString(long millis) {
		return FORMAT.format(Instant.ofEpochMilli(millis));
	}

	/**
	 * An Instant has no calendar fields, so the formatter needs the UTC zone or formatting throws.
	 * The pattern drops milliseconds.
	 */
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
			.withZone(ZoneOffset.UTC);
}
