package oracle.dbtools.common.immutables;

import java.util.AbstractCollection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * An immutable {@link MultiMap}; keys and the values of each key keep their insertion order.
 */
public interface ImmutableMultiMap<K, V> extends MultiMap<K, V>, Immutable {

	/**
	 * @return the values of the key, empty when it has none
	 */
	@Override
	default ImmutableCollection<V> values(K key) {
		// A missing key yields an empty list; the wrapping keeps the view from changing a stored
		// list.
		final List<V> values = map().get(key) == null ? Collections.emptyList()
				: Collections.unmodifiableList(map().get(key));
		// A view over the key's list, not a copy; add and the iterator's remove throw
		// UnsupportedOperationException.
		class Values extends AbstractCollection<V> implements ImmutableCollection<V> {
			@Override
			public Iterator<V> iterator() {
				return values.iterator();
			}

			@Override
			public int size() {
				return values.size();
			}
		}
		return new Values();
	}

	/**
	 * Collects the entries of an {@link ImmutableMultiMap}.
	 */
	interface Builder<K, V> extends Immutable.Builder<ImmutableMultiMap<K, V>> {
		/**
		 * Appends a value to the key.
		 */
		Builder<K, V> add(K key, V value);

		/**
		 * Appends every value of the map.
		 */
		Builder<K, V> add(MultiMap<? extends K, ? extends V> values);

		/**
		 * Replaces the values of the key with this one.
		 */
		Builder<K, V> set(K key, V value);

		/**
		 * Removes the key and its values.
		 */
		Builder<K, V> remove(K key);

		/**
		 * @return the first value of the key, null when it has none
		 */
		V get(K key);

		boolean isEmpty();

		/**
		 * @return the count of values
		 */
		int size();
	}
}
