/*
 * Keeps a design's global index partitions as v10g objects.
 * StorageDesignOraclev10g.createIndexGlobalPartitionSet returns this set.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionSetOraclev9i;

/**
 * The v10g form of {@link IndexGlobalPartitionSetOraclev9i}.
 */
public class IndexGlobalPartitionSetOraclev10g extends IndexGlobalPartitionSetOraclev9i {

	public IndexGlobalPartitionSetOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Builds the partition on this set's design, stamps the given id, makes this set its parent,
	 * then adds it.
	 */
	@Override
	public ModelIDObject createElement(String id) {
		IndexGlobalPartitionOraclev10g element = new IndexGlobalPartitionOraclev10g(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	/**
	 * An empty array whose component type is the v10g partition, used as the type prototype.
	 */
	@Override
	public Object[] getProtoTypeArray() {
		return new IndexGlobalPartitionOraclev10g[0];
	}
}
