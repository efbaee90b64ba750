package oracle.dbtools.crest.model.design.storage;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A list of database types or sites of a design, kept in the order of their names.
 */
public abstract class AbstractRDBMSSet {

	/**
	 * Sorted by the entries' compareTo. An entry whose name equals one already held is not added,
	 * and every entry needs a non-null name.
	 */
	private final Set valueSet = new TreeSet();

	protected Set getValueSet() {
		return valueSet;
	}

	protected void basicAdd(AbstractRDBMSObject object) {
		valueSet.add(object);
	}

	public Iterator iterator() {
		return valueSet.iterator();
	}

	public int size() {
		return valueSet.size();
	}

	public abstract Object[] toArray();
}
