/*
 * Makes immutable maps. MapBuilder gathers entries in insertion order, and build copies them into
 * a map chosen by the ordering: a TreeMap with the comparator for SORTED, a HashMap for
 * UNSPECIFIED, and a LinkedHashMap otherwise. MapImpl wraps that copy read-only and throws on
 * every mutator. modify() seeds a new builder with the map's entries, ordering and comparator, so
 * changes made through it never reach the built map. Because build copies, a builder can keep
 * being changed and built again.
 */
package oracle.dbtools.common.immutables;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes {@link ImmutableMap}s. Used raw, so its builder takes the key and value types its caller
 * names.
 */
@Provides
public final class Maps<K, V> {

	@Inject
	public Maps() {
	}

	/**
	 * @return An empty builder, keeping insertion order
	 */
	public ImmutableMap.Builder<K, V> builder() {
		// New builders keep insertion order and have no comparator until comparator() switches
		// them to SORTED.
		return new MapBuilder<K, V>(Ordering.INSERTION, null);
	}

	/**
	 * @return The map as an immutable map (the map itself when it already is one)
	 */
	@SuppressWarnings("unchecked")
	public ImmutableMap<K, V> map(Map<? extends K, ? extends V> map) {
		// An ImmutableMap is returned as it is, without copying. Any other map is copied, and null
		// gives an empty map because add skips it.
		if (map instanceof ImmutableMap) {
			return (ImmutableMap<K, V>) map;
		}
		return builder().add(map).build();
	}

	private static final class MapBuilder<K, V> implements ImmutableMap.Builder<K, V> {

		MapBuilder(Ordering ordering, Comparator<? super K> comparator) {
			this.ordering = ordering;
			this.comparator = comparator;
		}

		@Override
		public MapBuilder<K, V> add(K key, V value) {
			// Adding a key again replaces its value; the key keeps the position it had in the
			// LinkedHashMap.
			entries.put(key, value);
			return this;
		}

		@Override
		public MapBuilder<K, V> add(KeyedLookup<? extends K, ? extends V> map) {
			// Entries are copied one at a time, and a key already present takes the new value.
			for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
				entries.put(e.getKey(), e.getValue());
			}
			return this;
		}

		@Override
		public MapBuilder<K, V> add(ImmutableMap<? extends K, ? extends V> map) {
			// The cast makes this call resolve to the Map overload instead of back to this method.
			return add((Map<? extends K, ? extends V>) map);
		}

		@Override
		public MapBuilder<K, V> add(Map<? extends K, ? extends V> map) {
			if (map != null) {
				entries.putAll(map);
			}
			return this;
		}

		@Override
		public boolean containsKey(Object key) {
			return entries.containsKey(key);
		}

		@Override
		public ImmutableMap<K, V> build() {
			Map<K, V> copy;
			// A SORTED builder with no comparator gets a TreeMap in natural key order, so its keys
			// must be Comparable.
			if (Ordering.SORTED == ordering) {
				copy = new TreeMap<K, V>(comparator);
			} else if (Ordering.UNSPECIFIED == ordering) {
				copy = new HashMap<K, V>();
			} else {
				copy = new LinkedHashMap<K, V>();
			}
			// Building copies the entries, so later put, remove or clear calls on the builder
			// leave the built map unchanged.
			copy.putAll(entries);
			return new MapImpl<K, V>(copy, ordering, comparator);
		}

		@Override
		public MapBuilder<K, V> clear() {
			entries.clear();
			return this;
		}

		@Override
		public MapBuilder<K, V> comparator(Comparator<? super K> comparator) {
			this.comparator = comparator;
			// Setting a comparator also selects SORTED; a later ordering() call can override that,
			// and the comparator is then ignored by build.
			this.ordering = Ordering.SORTED;
			return this;
		}

		@Override
		public MapBuilder<K, V> ordering(Ordering ordering) {
			this.ordering = ordering;
			return this;
		}

		@Override
		public MapBuilder<K, V> remove(Object key) {
			entries.remove(key);
			return this;
		}

		@Override
		public V get(Object key) {
			return entries.get(key);
		}

		@Override
		public int size() {
			return entries.size();
		}

		@Override
		public boolean isEmpty() {
			return entries.isEmpty();
		}

		/**
		 * Always insertion-ordered, whatever ordering the built map gets; the ordering only takes
		 * effect in build.
		 */
		private final Map<K, V> entries = new LinkedHashMap<K, V>();
		private Ordering ordering;
		private Comparator<? super K> comparator;
	}

	private static final class MapImpl<K, V> extends AbstractMap<K, V> implements ImmutableMap<K, V> {

		MapImpl(Map<K, V> entries, Ordering ordering, Comparator<? super K> comparator) {
			// In this file the map passed in is always a fresh copy made by build or modify's
			// builder, so nothing else holds a reference that could change it.
			this.entries = Collections.unmodifiableMap(entries);
			this.ordering = ordering;
			this.comparator = comparator;
		}

		@Override
		public Comparator<? super K> comparator() {
			return comparator;
		}

		@Override
		public Ordering ordering() {
			return ordering;
		}

		@Override
		public boolean containsKey(Object key) {
			return entries.containsKey(key);
		}

		@Override
		public V get(Object key) {
			return entries.get(key);
		}

		@Override
		public int size() {
			return entries.size();
		}

		@Override
		public boolean isEmpty() {
			return entries.isEmpty();
		}

		@Override
		public ImmutableSet<Entry<K, V>> entrySet() {
			// The entry set is wrapped as an ImmutableSet. Its entries come from an unmodifiable
			// map view, so setValue on them throws.
			return Sets.of(entries.entrySet());
		}

		@Override
		public ImmutableSet<K> keySet() {
			return Sets.of(entries.keySet());
		}

		@Override
		public ImmutableCollection<V> values() {
			final Collection<V> values = entries.values();
			return new Values<V>(values);
		}

		@Override
		public ImmutableMap.Builder<K, V> modify() {
			// The new builder starts with this map's entries in iteration order, plus the same
			// ordering and comparator.
			return new MapBuilder<K, V>(ordering, comparator).add(entries);
		}

		/**
		 * Every mutator throws UnsupportedOperationException; the deprecation warns callers at
		 * compile time.
		 */
		@Deprecated
		@Override
		public void clear() {
			throw new UnsupportedOperationException();
		}

		@Deprecated
		@Override
		public V put(K key, V value) {
			throw new UnsupportedOperationException();
		}

		@Deprecated
		@Override
		public void putAll(Map<? extends K, ? extends V> m) {
			throw new UnsupportedOperationException();
		}

		@Deprecated
		@Override
		public V remove(Object key) {
			throw new UnsupportedOperationException();
		}

		private final Map<K, V> entries;
		private final Ordering ordering;
		private final Comparator<? super K> comparator;
	}

	/**
	 * A read-only view of map values. The add and remove methods inherited from AbstractCollection
	 * throw, because the wrapped values come from an unmodifiable map.
	 */
	private static final class Values<V> extends AbstractCollection<V> implements ImmutableCollection<V> {
		Values(Collection<V> values) {
			this.values = values;
		}

		@Override
		public Iterator<V> iterator() {
			return values.iterator();
		}

		@Override
		public int size() {
			return values.size();
		}

		private final Collection<V> values;
	}

}
