package oracle.dbtools.common.util;

import java.sql.Timestamp;
import java.time.Instant;

/**
 * Points in time as text: ISO 8601 in UTC, e.g. {@code 2024-05-01T10:15:30.123Z}.
 */
public final class Timestamps {

	private Timestamps() {
	}

	/**
	 * @param millis milliseconds since the epoch
	 */
	public static String toString(long millis) {
		return Instant.ofEpochMilli(millis).toString();
	}

	/**
	 * @return the text of the timestamp, null for null
	 */
	public static String toString(Timestamp timestamp) {
		return timestamp == null ? null : timestamp.toInstant().toString();
	}
}
