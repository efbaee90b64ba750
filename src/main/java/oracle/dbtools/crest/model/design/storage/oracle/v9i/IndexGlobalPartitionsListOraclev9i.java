package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListOracle;

/**
 * The global partitioning of an index: its columns and partitions (release 9i and later).
 */
public class IndexGlobalPartitionsListOraclev9i extends PartitionListOracle {

	/**
	 * Adds nothing to PartitionListOracle. The partitions of this type point back to it through
	 * getIndexGlobalPartList.
	 */
	public IndexGlobalPartitionsListOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

}
