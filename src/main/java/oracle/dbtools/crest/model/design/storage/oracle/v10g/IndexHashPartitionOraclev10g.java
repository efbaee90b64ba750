/*
 * A hash partition of an index, built on the general partition type. It adds a link to a global
 * partitions list, which starts null, and an overflow tablespace name, which starts empty.
 * IndexHashPartitionSetOraclev10g creates these.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;

/**
 * A hash partition of a globally partitioned index (release 10g and later).
 */
public class IndexHashPartitionOraclev10g extends PartitionOracle {

	private IndexGlobalPartitionsListOraclev10g indexGlobalPartList;
	private String overflowTableSpace = "";

	public IndexHashPartitionOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public IndexGlobalPartitionsListOraclev10g getIndexGlobalPartList() {
		return indexGlobalPartList;
	}

	public String getOverflowTableSpace() {
		return overflowTableSpace;
	}

}
