package oracle.dbtools.common.util;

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
				items.remove();
			}
		};
	}
}
