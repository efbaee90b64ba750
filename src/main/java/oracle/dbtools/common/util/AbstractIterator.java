package oracle.dbtools.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator whose subclass gives each next element from {@link #advance()}; null ends it.
 */
public abstract class AbstractIterator<T> implements Iterator<T> {

	/**
	 * @return the next element, or null when there is none
	 */
	protected abstract T advance();

	@Override
	public boolean hasNext() {
		if (!fetched) {
			// advance is called once per element, so repeated hasNext calls do not skip elements.
			next = advance();
			fetched = true;
		}
		// Null ends the iteration, so a subclass cannot yield null elements. Once null is seen,
		// fetched stays set and advance is not called again.
		return next != null;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// Cleared so that the next hasNext fetches the following element.
		fetched = false;
		return next;
	}

	private boolean fetched;
	private T next;
}
