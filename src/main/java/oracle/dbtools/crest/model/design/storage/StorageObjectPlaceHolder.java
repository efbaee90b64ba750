package oracle.dbtools.crest.model.design.storage;

/**
 * Stands in a collection for a storage object that belongs elsewhere: it has the object's name.
 */
public class StorageObjectPlaceHolder extends StorageObject {

	private final StorageObject storageObject;

	public StorageObjectPlaceHolder(StorageObject storageObject) {
		// The placeholder takes the wrapped object's design and copies its name once; later
		// renames are not followed. The object must not be null.
		super(storageObject.getStorageDesign());
		this.storageObject = storageObject;
		setName(storageObject.getName());
	}

	public StorageObject getStorageObject() {
		return storageObject;
	}
}
