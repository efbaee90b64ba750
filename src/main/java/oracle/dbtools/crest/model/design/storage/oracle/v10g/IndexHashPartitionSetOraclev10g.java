/*
 * Keeps the index hash partitions of a v10g design; that design creates one of these sets along
 * with itself and returns it from getIndexHashPartitionSet.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The hash partitions of the indexes of a storage design (release 10g and later).
 */
public class IndexHashPartitionSetOraclev10g extends StorageObjectSet {

	public IndexHashPartitionSetOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Builds the partition on this set's design, stamps the given id, makes this set its parent,
	 * then adds it.
	 */
	@Override
	public ModelIDObject createElement(String id) {
		IndexHashPartitionOraclev10g element = new IndexHashPartitionOraclev10g(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	/**
	 * Returns an empty array typed to the partition class.
	 */
	@Override
	public Object[] getProtoTypeArray() {
		return new IndexHashPartitionOraclev10g[0];
	}
}
