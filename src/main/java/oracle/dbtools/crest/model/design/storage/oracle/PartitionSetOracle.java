/*
 * Collects the partitions of a storage design and always creates them as PartitionOraclev9i,
 * whatever the design's release.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionOraclev9i;

/**
 * The Partition objects of a storage design of the maker's database.
 */
public class PartitionSetOracle extends StorageObjectSet {

	public PartitionSetOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Creates the partition with the given ID, makes this set its parent and adds it, so the
	 * caller gets an element that is already in the set.
	 */
	@Override
	public ModelIDObject createElement(String id) {
		PartitionOraclev9i element = new PartitionOraclev9i(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	/**
	 * The empty array's component type is the element class this set makes.
	 */
	@Override
	public Object[] getProtoTypeArray() {
		return new PartitionOraclev9i[0];
	}
}
