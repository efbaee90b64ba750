/*
 * Each test treats null the same as a value with no members, so callers need no separate null
 * check.
 */
package oracle.dbtools.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Tests for values that are null or hold nothing.
 */
public final class NullOrEmpty {

	private NullOrEmpty() {
	}

	public static boolean nullOrEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean nullOrEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean nullOrEmpty(oracle.dbtools.plugin.api.collections.MultiMap<?, ?> map) {
		// A MultiMap is judged by the map that its map() method returns.
		return map == null || map.map().isEmpty();
	}

	public static boolean nullOrEmpty(Collection<?> values) {
		return values == null || values.isEmpty();
	}

	public static boolean nullOrEmpty(Iterable<?> values) {
		// Only checks whether a new iterator has a first member, so the members are never counted.
		return values == null || !values.iterator().hasNext();
	}

	public static boolean nullOrEmpty(Object[] values) {
		return values == null || values.length == 0;
	}
}
