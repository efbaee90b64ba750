package oracle.dbtools.common.util;

/**
 * Read-only values by key; iterating gives the keys. The put methods never change this array:
 * they return a new one with the values added (see {@link AssociativeArrays}).
 */
public interface AssociativeArray<K, V> extends Iterable<K>, Lookup<V>, HasSize {

	/**
	 * @return The comparator of sorted keys; null for natural order or unsorted keys
	 */
	java.util.Comparator<? super K> comparator();

	/**
	 * How the keys iterate. FromMap reports SORTED, INSERTION or UNSPECIFIED from its map.
	 */
	Ordering ordering();

	/**
	 * @return An array holding these entries and the given ones; the given ones win
	 */
	AssociativeArray<K, V> put(AssociativeArray<K, V> values);

	/**
	 * This array is left unchanged; the result holds the new entry.
	 */
	AssociativeArray<K, V> put(K key, V value);
}
