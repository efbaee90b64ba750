package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;

/**
 * The v9i form of {@link PartitionOracle}.
 */
public class IndexGlobalPartitionOraclev9i extends PartitionOracle {

	public IndexGlobalPartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private IndexGlobalPartitionsListOraclev9i indexGlobalPartList;
	public IndexGlobalPartitionsListOraclev9i getIndexGlobalPartList() {
		return indexGlobalPartList;
	}

	private String logging = "";
	public String getLogging() {
		return logging;
	}

	private int position = 0;
	public int getPosition() {
		return position;
	}

	private SegmentOracle segment;
	public SegmentOracle getSegment() {
		return segment;
	}

	private TableSpaceOracle tableSpace;
	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	private String valueList = "";
	public String getValueList() {
		return valueList;
	}
}
