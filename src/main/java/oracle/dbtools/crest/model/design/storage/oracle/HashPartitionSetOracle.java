/*
 * Holds a storage design's hash partitions. createElement builds each one as a
 * HashPartitionOraclev9i, gives it the ID, makes this set its parent and adds it.
 * getProtoTypeArray returns an empty array of that same type.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionOraclev9i;

/**
 * The HashPartition objects of a storage design of the maker's database.
 */
public class HashPartitionSetOracle extends StorageObjectSet {

	public HashPartitionSetOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	@Override
	public ModelIDObject createElement(String id) {
		HashPartitionOraclev9i element = new HashPartitionOraclev9i(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	@Override
	public Object[] getProtoTypeArray() {
		return new HashPartitionOraclev9i[0];
	}
}
