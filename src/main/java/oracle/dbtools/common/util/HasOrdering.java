package oracle.dbtools.common.util;

import java.util.Comparator;

/**
 * A collection of keys of type K with a known {@link Ordering}.
 */
public interface HasOrdering<K> {

	/**
	 * @return The comparator of a sorted collection; null for natural order or an unsorted one
	 */
	Comparator<? super K> comparator();

	Ordering ordering();

	/**
	 * Settings for a collection's order. Each method returns a builder, so calls can be chained.
	 */
	interface Builder<K> {
		/** Sort by the comparator (null: natural order). */
		Builder<K> comparator(Comparator<? super K> comparator);

		Builder<K> ordering(Ordering ordering);
	}
}
