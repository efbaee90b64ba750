/*
 * A partition of a globally partitioned index, linked to the list that describes that
 * partitioning; IndexGlobalPartitionSetOraclev9i makes instances.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;

/**
 * A partition of a globally partitioned index (release 9i and later).
 */
public class IndexGlobalPartitionOraclev9i extends PartitionOracle {

	/**
	 * Starts null; the getter returns it unchanged.
	 */
	private IndexGlobalPartitionsListOraclev9i indexGlobalPartList;

	public IndexGlobalPartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public IndexGlobalPartitionsListOraclev9i getIndexGlobalPartList() {
		return indexGlobalPartList;
	}

}
