package oracle.dbtools.crest.model.design.storage;

/**
 * An entry of the lists of database types and sites of a design, ordered by its name.
 */
public abstract class AbstractRDBMSObject implements Comparable {

	public abstract String getName();

	@Override
	public int compareTo(Object other) {
		// Ordered by name, case-sensitive. A TreeSet treats two entries with equal names as one.
		return getName().compareTo(((AbstractRDBMSObject) other).getName());
	}
}
