package oracle.dbtools.common.util;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Turns a series of source items into a series of results, where each source item may give
 * none, one or several results. Subclasses handle one item in {@link #process(Object)} and hand
 * results on with {@link #add(Object)}.
 */
public abstract class M2NIterator<S, T> implements Iterator<T> {

	protected M2NIterator(Iterator<S> src) {
		this.src = src;
	}

	@Override
	public boolean hasNext() {
		// Keep pulling source items while none has given a result, so an item that yields nothing
		// is skipped rather than ending iteration.
		while (pending.isEmpty() && src.hasNext()) {
			process(src.next());
		}
		return !pending.isEmpty();
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// Results come out in the order add was called, across all source items.
		return pending.removeFirst().value;
	}

	/**
	 * Handle one source item.
	 */
	protected abstract void process(S item);

	/**
	 * Hand on a result.
	 */
	protected void add(T result) {
		pending.addLast(new Holder<T>(result));
	}

	/**
	 * @return true while source items remain
	 */
	protected boolean srcHasNext() {
		// process can call this to tell whether the current item is the last one.
		return src.hasNext();
	}

	// holds a result, which may be null (ArrayDeque refuses nulls)
	private static final class Holder<T> {
		Holder(T value) {
			this.value = value;
		}

		final T value;
	}

	private final ArrayDeque<Holder<T>> pending = new ArrayDeque<>();
	private final Iterator<S> src;
}
