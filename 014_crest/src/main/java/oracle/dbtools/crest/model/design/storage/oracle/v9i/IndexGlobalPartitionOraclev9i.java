package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * A partition of a globally partitioned index (release 9i and later).
 */
public class IndexGlobalPartitionOraclev9i extends PartitionOracle {

	private IndexGlobalPartitionsListOraclev9i indexGlobalPartList;
	private String logging = "";
	private int position = 0;
	private SegmentOracle segment;
	private TableSpaceOracle tableSpace;
	private String valueList = "";

	public IndexGlobalPartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public IndexGlobalPartitionsListOraclev9i getIndexGlobalPartList() {
		return indexGlobalPartList;
	}

	public String getLogging() {
		return logging;
	}

	public int getPosition() {
		return position;
	}

	public SegmentOracle getSegment() {
		return segment;
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	public String getValueList() {
		return valueList;
	}
}
