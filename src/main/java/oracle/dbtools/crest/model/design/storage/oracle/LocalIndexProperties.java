package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * The properties of a local partitioned index in a storage design of the maker's database.
 */
public class LocalIndexProperties extends AbstractStorageObjectOracle {

	/**
	 * Text properties start as ""; segment and tableSpace start null.
	 */
	private String hashSubPartitionsTableSpaces = "";
	private String logging = "";
	private String partitionName = "";
	private SegmentOracle segment;
	private TableSpaceOracle tableSpace;
	/** The partition (or subpartition) of the table whose index partition these properties are. */
	private StorageObject partition;
	/** The locally partitioned index the properties belong to. */
	private StorageObject index;

	public LocalIndexProperties(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public String getHashSubPartitionsTableSpaces() {
		return hashSubPartitionsTableSpaces;
	}

	public String getLogging() {
		return logging;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public SegmentOracle getSegment() {
		return segment;
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	public StorageObject getPartition() {
		return partition;
	}

	/**
	 * Any StorageObject is accepted, and nothing here checks that it is a partition.
	 */
	public void setPartition(StorageObject partition) {
		this.partition = partition;
	}

	public StorageObject getIndex() {
		return index;
	}

	/**
	 * Any StorageObject is accepted, and nothing here checks that it is an index.
	 */
	public void setIndex(StorageObject index) {
		this.index = index;
	}
}
