package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The properties of a local partitioned index in a storage design of the maker's database.
 */
public class LocalIndexProperties extends AbstractStorageObjectOracle {

	public LocalIndexProperties(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String hashSubPartitionsTableSpaces = "";
	public String getHashSubPartitionsTableSpaces() {
		return hashSubPartitionsTableSpaces;
	}

	private String logging = "";
	public String getLogging() {
		return logging;
	}

	private String partitionName = "";
	public String getPartitionName() {
		return partitionName;
	}

	private SegmentOracle segment;
	public SegmentOracle getSegment() {
		return segment;
	}

	private TableSpaceOracle tableSpace;
	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}
}
