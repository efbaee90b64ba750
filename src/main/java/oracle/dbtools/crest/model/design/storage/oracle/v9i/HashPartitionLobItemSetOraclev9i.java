/*
 * Holds the hash-partition LOB items of one storage design and makes new ones on request;
 * StorageDesignOraclev9i builds one through createHashPartitionLobItemSet.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The LOB storages of the hash partitions of a storage design (release 9i and later).
 */
public class HashPartitionLobItemSetOraclev9i extends StorageObjectSet {

	public HashPartitionLobItemSetOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Builds an item with this set's design, gives it the ID, makes this set its parent and adds
	 * it, so the caller gets back an item that the set already holds.
	 */
	@Override
	public ModelIDObject createElement(String id) {
		HashPartitionLobItemOraclev9i element = new HashPartitionLobItemOraclev9i(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	/**
	 * An empty array whose element type is the item class.
	 */
	@Override
	public Object[] getProtoTypeArray() {
		return new HashPartitionLobItemOraclev9i[0];
	}
}
