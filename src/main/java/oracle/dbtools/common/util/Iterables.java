package oracle.dbtools.common.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

/**
 * Helpers over {@link Iterable}s. Views ({@link #transform}, {@link #select}) are lazy.
 */
public final class Iterables {

	private Iterables() {
	}

	/**
	 * Add every member of items (none when null) to target.
	 *
	 * @return target
	 */
	public static <T, C extends Collection<? super T>> C add(C target, Iterable<? extends T> items) {
		if (items != null) {
			for (T item : items) {
				target.add(item);
			}
		}
		return target;
	}

	public static <T> Iterable<T> empty() {
		return Collections.emptyList();
	}

	/**
	 * @return The first member, or null when items is null or empty
	 */
	public static <T> T first(Iterable<T> items) {
		// An empty iterable and one whose first member is null both give null.
		return items == null ? null : Iterators.nextOrNull(items.iterator());
	}

	/**
	 * @return the members that the iterator gives, read once
	 */
	public static <T> Iterable<T> iterable(java.util.Iterator<T> items) {
		java.util.List<T> all = new java.util.ArrayList<>();
		// The iterator is used up here. The result holds the members, so it can be walked many
		// times.
		items.forEachRemaining(all::add);
		return all;
	}

	@SafeVarargs
	public static <T> Iterable<T> iterable(T... items) {
		// Arrays.asList is a fixed-size view, so later changes to the array show through.
		return items == null ? Collections.<T>emptyList() : Arrays.asList(items);
	}

	/**
	 * @return The text of each member (null as "null") separated by the delimiter
	 */
	public static String join(Iterable<?> items, String delimiter) {
		StringBuilder b = new StringBuilder();
		if (items != null) {
			// The separator starts empty, so the delimiter goes only between members: a, b, c with
			// ", " gives "a, b, c".
			String separator = "";
			for (Object item : items) {
				b.append(separator).append(item);
				separator = delimiter;
			}
		}
		return b.toString();
	}

	/**
	 * @return a copy of the members in reverse order; empty for null
	 */
	public static <T> Iterable<T> reverse(Iterable<T> items) {
		// Reversed in a copy, so the input keeps its order.
		java.util.List<T> reversed = add(new java.util.ArrayList<T>(), items);
		Collections.reverse(reversed);
		return reversed;
	}

	public static <T> Iterable<T> select(final Iterable<T> items, final Selector<? super T> selector) {
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				// Each call starts a fresh iterator, so the view can be walked again and sees
				// later changes to items.
				return Iterators.select(items.iterator(), selector);
			}
		};
	}

	/**
	 * @return The number of members; 0 for null
	 */
	public static int size(Iterable<?> items) {
		if (items == null) {
			return 0;
		}
		// A Collection reports its size directly. Anything else is walked to the end.
		if (items instanceof Collection) {
			return ((Collection<?>) items).size();
		}
		int size = 0;
		for (Iterator<?> i = items.iterator(); i.hasNext(); i.next()) {
			size++;
		}
		return size;
	}

	public static <A, B> Iterable<B> transform(final Iterable<A> items, final Transform<? super A, ? extends B> transform) {
		return new Iterable<B>() {
			@Override
			public Iterator<B> iterator() {
				return Iterators.transform(items.iterator(), transform);
			}
		};
	}

	/**
	 * @return true when both have equal members in the same order (or both are null)
	 */
	public static boolean equals(Iterable<?> a, Iterable<?> b) {
		if (a == null || b == null) {
			// True only when both are null.
			return a == b;
		}
		Iterator<?> i = a.iterator();
		Iterator<?> j = b.iterator();
		while (i.hasNext() && j.hasNext()) {
			if (!Objects.equals(i.next(), j.next())) {
				return false;
			}
		}
		// Equal only when both end together: [1, 2] against [1, 2, 3] is false.
		return !i.hasNext() && !j.hasNext();
	}

	/**
	 * @return every member but the first
	 */
	public static <T> Iterable<T> subsequent(final Iterable<T> items) {
		return () -> {
			// Each call skips the first member of a fresh iterator. An empty iterable gives an
			// empty iterator.
			Iterator<T> rest = items.iterator();
			if (rest.hasNext()) {
				rest.next();
			}
			return rest;
		};
	}
}
