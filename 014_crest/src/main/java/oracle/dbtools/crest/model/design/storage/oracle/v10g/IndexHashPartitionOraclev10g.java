package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;

/**
 * The v10g form of {@link PartitionOracle}.
 */
public class IndexHashPartitionOraclev10g extends PartitionOracle {

	public IndexHashPartitionOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private IndexGlobalPartitionsListOraclev10g indexGlobalPartList;
	public IndexGlobalPartitionsListOraclev10g getIndexGlobalPartList() {
		return indexGlobalPartList;
	}

	private String overflowTableSpace = "";
	public String getOverflowTableSpace() {
		return overflowTableSpace;
	}

	private TableSpaceOracle tableSpace;
	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}
}
