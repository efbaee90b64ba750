package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The storage of an object of a relational model (a table, a column, an index): the storage
 * design keeps it under the object's ID.
 */
public class RelationalObjectProxy extends StorageObject {

	private final DesignObject object;

	public RelationalObjectProxy(DesignObject object, StorageDesign storageDesign) {
		super(storageDesign);
		this.object = object;
		setName(object.getName());
		storageDesign.putStorageObject(object.getObjectID(), this);
	}

	/**
	 * @return the relational object whose storage this is
	 */
	public DesignObject getObject() {
		return object;
	}
}
