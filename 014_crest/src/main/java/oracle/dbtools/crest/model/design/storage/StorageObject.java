package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.ModelIDObject;

/**
 * An object of a storage design (the physical properties of a model object, or a physical object
 * of its own).
 */
public abstract class StorageObject extends ModelIDObject {

	private final StorageDesign storageDesign;

	protected StorageObject(StorageDesign storageDesign) {
		this.storageDesign = storageDesign;
	}

	public StorageDesign getStorageDesign() {
		return storageDesign;
	}

	/**
	 * Takes the object out of its storage design.
	 */
	public void remove() {
		if (storageDesign != null) {
			storageDesign.unregisterModelIDObject(this);
		}
	}
}
