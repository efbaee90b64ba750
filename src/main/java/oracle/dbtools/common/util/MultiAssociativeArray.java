package oracle.dbtools.common.util;

/**
 * An associative array with possibly several values per key; {@link #get(Object)} gives the
 * first. Every change returns a new array.
 */
public interface MultiAssociativeArray<K, V> extends AssociativeArray<K, V> {

	/**
	 * The result is narrowed to MultiAssociativeArray so edits can be chained.
	 */
	@Override
	MultiAssociativeArray<K, V> put(AssociativeArray<K, V> values);

	@Override
	MultiAssociativeArray<K, V> put(K key, V value);

	/** Without every value of the key. */
	MultiAssociativeArray<K, V> remove(K key);

	/**
	 * Only that one pair goes, and other values of the key stay.
	 */
	MultiAssociativeArray<K, V> remove(K key, V value);

	/**
	 * Removal works pair by pair, not key by key.
	 */
	MultiAssociativeArray<K, V> remove(MultiAssociativeArray<K, V> values);

	/** With the key's values replaced by the value. */
	MultiAssociativeArray<K, V> replace(K key, V value);

	MultiAssociativeArray<K, V> replace(MultiAssociativeArray<K, V> values);

	/**
	 * @return Every key and value pair
	 */
	Iterable<Pair<K, V>> values();

	/**
	 * @return The values of the key
	 */
	Iterable<V> values(Object key);
}
