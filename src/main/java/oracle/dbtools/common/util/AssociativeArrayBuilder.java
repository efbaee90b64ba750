package oracle.dbtools.common.util;

import java.util.Comparator;

/**
 * Collects the entries of an {@link AssociativeArray}; iterating gives the keys added so far.
 *
 * @param <B> The builder's own type, returned by each change
 */
public interface AssociativeArrayBuilder<B extends AssociativeArrayBuilder<B, K, V>, K, V> extends Iterable<K>, Lookup<V> {

	B add(AssociativeArray<K, V> values);

	B add(K key, V value);

	/**
	 * The result may share the builder's entries.
	 */
	AssociativeArray<K, V> build();

	/**
	 * Each change returns the builder, so calls can be chained.
	 */
	B clear();

	boolean isEmpty();

	/** Sort the keys by their natural order. */
	B naturalSortOrder();

	/**
	 * Takes any Object, as Map.remove does; an absent key is a no-op.
	 */
	B remove(Object key);

	/** Sort the keys by the comparator (null: natural order). */
	B sortOrder(Comparator<? super K> comparator);
}
