/*
 * Reference with ID -1 that stands for no object, so it yields no single targets.
 */
package oracle.dbtools.crest.model.reference;

import java.util.Collections;
import java.util.Iterator;

/**
 * The reference to nothing.
 */
public class NullReference extends AbstractReference {

	public NullReference() {
		super(-1);
	}

	/**
	 * Matches by type, so any two null references refer to each other.
	 */
	public boolean refersTo(Reference reference) {
		return reference instanceof NullReference;
	}

	public Iterator getSingleTargetReferences() {
		return Collections.emptyIterator();
	}

	@Override
	public String toString() {
		return "[REF null]"; //$NON-NLS-1$
	}
}
