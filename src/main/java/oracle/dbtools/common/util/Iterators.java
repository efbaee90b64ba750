/*
 * Builds iterators lazily over other iterators: filtering, mapping and concatenation, plus joining
 * into text. select and sequence do their work in hasNext, and their next calls hasNext itself, so
 * next works without a prior hasNext call.
 */
package oracle.dbtools.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helpers over {@link Iterator}s.
 */
public final class Iterators {

	private Iterators() {
	}

	public static <T> Iterator<T> empty() {
		return Collections.emptyIterator();
	}

	/**
	 * @return The next member, or null when there is none
	 */
	public static <T> T nextOrNull(Iterator<T> items) {
		return items.hasNext() ? items.next() : null;
	}

	/**
	 * @return The members that the selector accepts, found as they are asked for
	 */
	public static <T> Iterator<T> select(final Iterator<T> items, final Selector<? super T> selector) {
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				// Looks ahead, pulling source items until the selector accepts one and keeping it.
				// While found is true, repeated hasNext calls read nothing more. A selector result
				// of null counts as rejected.
				while (!found && items.hasNext()) {
					T item = items.next();
					if (Boolean.TRUE.equals(selector.apply(item))) {
						next = item;
						found = true;
					}
				}
				return found;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				// Clearing found lets the next hasNext look further. Nulling next drops the
				// reference to the handed-out item.
				found = false;
				T item = next;
				next = null;
				return item;
			}

			private boolean found;
			private T next;
		};
	}

	public static <A, B> Iterator<B> transform(final Iterator<A> items, final Transform<? super A, ? extends B> transform) {
		return new Iterator<B>() {
			@Override
			public boolean hasNext() {
				return items.hasNext();
			}

			@Override
			public B next() {
				return transform.apply(items.next());
			}

			@Override
			public void remove() {
				// Removes the source item most recently read, which is the one whose transform was
				// last returned.
				items.remove();
			}
		};
	}

	/**
	 * Gives the text of each value.
	 */
	public static final Transform<Object, String> AS_STRING = String::valueOf;

	/**
	 * @return The members' texts separated by the delimiter
	 */
	public static String join(Iterator<?> items, String delimiter) {
		StringBuilder text = new StringBuilder();
		while (items.hasNext()) {
			text.append(items.next());
			// The delimiter goes only between members, so "a", "b", "c" with "," give "a,b,c"; no
			// members give "".
			if (items.hasNext()) {
				text.append(delimiter);
			}
		}
		return text.toString();
	}

	@SafeVarargs
	public static <T> Iterator<T> iterator(T... items) {
		return Arrays.asList(items).iterator();
	}

	/**
	 * @return The members of each iterator in turn
	 */
	public static <T> Iterator<T> sequence(final Iterator<? extends Iterator<? extends T>> iterators) {
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				// Skips inner iterators that are empty. Because current starts out empty, the
				// first hasNext call fetches the first inner iterator.
				while (!current.hasNext() && iterators.hasNext()) {
					current = iterators.next();
				}
				return current.hasNext();
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return current.next();
			}

			private Iterator<? extends T> current = Collections.emptyIterator();
		};
	}
}
