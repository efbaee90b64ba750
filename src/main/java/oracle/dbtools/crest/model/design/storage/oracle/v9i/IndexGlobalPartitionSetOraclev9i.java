/*
 * Holds the global index partitions of one storage design and makes new ones on request; the
 * design builds it through createIndexGlobalPartitionSet.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The global partitions of the indexes of a storage design (release 9i and later).
 */
public class IndexGlobalPartitionSetOraclev9i extends StorageObjectSet {

	public IndexGlobalPartitionSetOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Builds a partition with this set's design, gives it the ID, makes this set its parent and
	 * adds it before returning it, so every partition made here is already held by the set.
	 */
	@Override
	public ModelIDObject createElement(String id) {
		IndexGlobalPartitionOraclev9i element = new IndexGlobalPartitionOraclev9i(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	/**
	 * An empty array whose element type is the partition class.
	 */
	@Override
	public Object[] getProtoTypeArray() {
		return new IndexGlobalPartitionOraclev9i[0];
	}
}
