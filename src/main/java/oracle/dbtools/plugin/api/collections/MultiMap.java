package oracle.dbtools.plugin.api.collections;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map holding several values per key.
 */
public interface MultiMap<K, V> {
	/**
	 * @return the values by key
	 */
	Map<K, List<V>> map();

	/**
	 * @return the keys
	 */
	default Set<K> keySet() {
		// This is the map's own key view. A key whose list is empty still appears.
		return map().keySet();
	}

	/**
	 * @return the values of the key, empty when it has none
	 */
	default Iterable<V> values(K key) {
		List<V> values = map().get(key);
		// This is the map's own list, not a copy, while a missing key gives an immutable empty
		// list.
		return values == null ? Collections.emptyList() : values;
	}

	/**
	 * @return the first value of the key, null when it has none
	 */
	default V get(K key) {
		List<V> values = map().get(key);
		// The result is null both for a missing key and for an empty list.
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/**
	 * @return every key and value pair, keys in order
	 */
	default Iterable<Map.Entry<K, V>> entries() {
		// A fresh list of immutable pairs, so later changes to the map are not reflected. Key
		// order is the map's iteration order.
		List<Map.Entry<K, V>> entries = new ArrayList<>();
		for (Map.Entry<K, List<V>> entry : map().entrySet()) {
			for (V value : entry.getValue()) {
				entries.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), value));
			}
		}
		return entries;
	}
}
