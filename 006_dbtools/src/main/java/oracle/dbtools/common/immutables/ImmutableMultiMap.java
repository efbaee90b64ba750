package oracle.dbtools.common.immutables;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * An immutable {@link MultiMap}; keys and the values of each key keep their insertion order.
 */
public interface ImmutableMultiMap<K, V> extends MultiMap<K, V>, Immutable {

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
