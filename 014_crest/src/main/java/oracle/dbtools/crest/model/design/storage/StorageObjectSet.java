package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObjectSet;

/**
 * The storage objects of one kind of a storage design, which makes new ones.
 */
public abstract class StorageObjectSet extends ModelObjectSet {

	/**
	 * @return a new object of the set's kind with that ID, in the set
	 */
	public abstract ModelIDObject createElement(String id);

	/**
	 * @return whether new objects of the set's kind may be made
	 */
	public boolean canCreateElement() {
		return true;
	}
}
