/*
 * Makes immutable multimaps. The builder keeps a LinkedHashMap of ArrayLists, one list per key.
 * build copies each list into an unmodifiable list inside an unmodifiable LinkedHashMap, so key
 * order and value order are kept and later builder changes do not reach the result. One shared
 * empty instance serves every key and value type.
 */
package oracle.dbtools.common.immutables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Makes {@link ImmutableMultiMap}s. Used raw, like {@link Maps}.
 */
public final class MultiMaps<K, V> {

	/**
	 * Package-private, so instances come from Immutables.multiMaps().
	 */
	MultiMaps() {
	}

	public ImmutableMultiMap.Builder<K, V> builder() {
		return new MultiMapBuilder<>();
	}

	@SuppressWarnings("unchecked")
	public ImmutableMultiMap<K, V> empty() {
		return (ImmutableMultiMap<K, V>) EMPTY;
	}

	/**
	 * Holds no entries, so the unchecked cast in empty() works for any key and value types.
	 */
	private static final ImmutableMultiMap<?, ?> EMPTY = new MultiMapImpl<>(Collections.emptyMap());

	private static final class MultiMapBuilder<K, V> implements ImmutableMultiMap.Builder<K, V> {

		@Override
		public MultiMapBuilder<K, V> add(K key, V value) {
			// The first value for a key creates its list. Duplicates are kept: adding ("a", 1)
			// twice gives a -> [1, 1].
			entries.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
			return this;
		}

		@Override
		public MultiMapBuilder<K, V> add(MultiMap<? extends K, ? extends V> values) {
			if (values != null) {
				// The source's values are added after any values the key already has, in the
				// source's order.
				for (Map.Entry<? extends K, ? extends List<? extends V>> entry : values.map().entrySet()) {
					for (V value : entry.getValue()) {
						add(entry.getKey(), value);
					}
				}
			}
			return this;
		}

		@Override
		public MultiMapBuilder<K, V> set(K key, V value) {
			// The key's whole list is replaced by a one-element list. A key that already exists
			// keeps its position; a new key goes last.
			List<V> values = new ArrayList<>();
			values.add(value);
			entries.put(key, values);
			return this;
		}

		@Override
		public MultiMapBuilder<K, V> remove(K key) {
			entries.remove(key);
			return this;
		}

		@Override
		public V get(K key) {
			List<V> values = entries.get(key);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		@Override
		public boolean isEmpty() {
			return entries.isEmpty();
		}

		@Override
		public int size() {
			// Counts values, not keys: a -> [1, 2] and b -> [3] give 3.
			int size = 0;
			for (List<V> values : entries.values()) {
				size += values.size();
			}
			return size;
		}

		@Override
		public ImmutableMultiMap<K, V> build() {
			Map<K, List<V>> copy = new LinkedHashMap<>();
			for (Map.Entry<K, List<V>> entry : entries.entrySet()) {
				// Each list is copied before it is wrapped, so adding to the builder afterwards
				// cannot grow a built list.
				copy.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
			}
			return new MultiMapImpl<>(Collections.unmodifiableMap(copy));
		}

		private final Map<K, List<V>> entries = new LinkedHashMap<>();
	}

	private static final class MultiMapImpl<K, V> implements ImmutableMultiMap<K, V> {
		MultiMapImpl(Map<K, List<V>> map) {
			this.map = map;
		}

		@Override
		public Map<K, List<V>> map() {
			return map;
		}

		@Override
		public boolean equals(Object obj) {
			// Equal only to another MultiMapImpl whose key-to-list map has the same contents.
			return obj instanceof MultiMapImpl && map.equals(((MultiMapImpl<?, ?>) obj).map);
		}

		@Override
		public int hashCode() {
			return map.hashCode();
		}

		@Override
		public String toString() {
			return map.toString();
		}

		private final Map<K, List<V>> map;
	}
}
