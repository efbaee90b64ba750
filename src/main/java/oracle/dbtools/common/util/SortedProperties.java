/*
 * Keeps entries in the ordinary Properties table but hands out keys, key sets, entry sets and
 * string property names in ascending order of each key's String.valueOf text, so anything that
 * iterates them sees a stable order. Each sorted view is rebuilt on every call from the current
 * entries and wrapped as unmodifiable, so it is a snapshot that later puts do not change. Putting
 * a null value removes the key instead of failing.
 */
package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Properties that list, and so store, their entries sorted by key.
 */
public class SortedProperties extends Properties {

	public SortedProperties() {
		super();
	}

	/**
	 * @param values Entries copied into the new properties
	 */
	public SortedProperties(Map<?, ?> values) {
		super();
		if (values != null) {
			putAll(values);
		}
	}

	/**
	 * A null value leaves the key out (callers put whatever a lookup gave).
	 */
	@Override
	public synchronized Object put(Object key, Object value) {
		// The underlying Hashtable refuses null values, so a null becomes a removal; the result is
		// the removed value, or null when the key was absent.
		return value == null ? remove(key) : super.put(key, value);
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		return Collections.enumeration(sortedKeys());
	}

	@Override
	public Set<Object> keySet() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(sortedKeys()));
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		TreeMap<String, Map.Entry<Object, Object>> sorted = new TreeMap<>();
		for (Map.Entry<Object, Object> e : super.entrySet()) {
			// Keys are compared as text, so two keys with the same String.valueOf text collapse
			// and only the last entry seen is kept.
			sorted.put(String.valueOf(e.getKey()), e);
		}
		return Collections.unmodifiableSet(new LinkedHashSet<>(sorted.values()));
	}

	@Override
	public Set<String> stringPropertyNames() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(new java.util.TreeSet<>(super.stringPropertyNames())));
	}

	private List<Object> sortedKeys() {
		List<Object> keys = new ArrayList<>(super.keySet());
		// Same text order as entrySet: "a.b" comes before "a_b" because '.' sorts before '_'.
		keys.sort((a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
		return keys;
	}

	private static final long serialVersionUID = 1L;
}
