package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A partition of a table or index in a storage design of the maker's database.
 */
public class PartitionOracle extends AbstractStorageObjectOracle {

	public PartitionOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String dataSegmentCompression = "";
	public String getDataSegmentCompression() {
		return dataSegmentCompression;
	}

	private SegmentOracle iOTOverflowSegment;
	public SegmentOracle getIOTOverflowSegment() {
		return iOTOverflowSegment;
	}

	private StorageObjectCollection listPartitions = new StorageObjectCollection();
	public StorageObjectCollection getListPartitions() {
		return listPartitions;
	}

	private StorageObjectCollection lobs = new StorageObjectCollection();
	public StorageObjectCollection getLobs() {
		return lobs;
	}

	private String logging = "";
	public String getLogging() {
		return logging;
	}

	private PartitionListOracle partitionList;
	public PartitionListOracle getPartitionList() {
		return partitionList;
	}

	private StorageObjectCollection partitions = new StorageObjectCollection();
	public StorageObjectCollection getPartitions() {
		return partitions;
	}

	private int position = 0;
	public int getPosition() {
		return position;
	}

	private StorageObjectCollection rangeSubpartitions = new StorageObjectCollection();
	public StorageObjectCollection getRangeSubpartitions() {
		return rangeSubpartitions;
	}

	private SegmentOracle segment;
	public SegmentOracle getSegment() {
		return segment;
	}

	private AbstractStorageObjectOracle subPartitionOf;
	public AbstractStorageObjectOracle getSubPartitionOf() {
		return subPartitionOf;
	}

	private int subPartitionsQuantity = 0;
	public int getSubPartitionsQuantity() {
		return subPartitionsQuantity;
	}

	private String subPartitionsTableSpaces = "";
	public String getSubPartitionsTableSpaces() {
		return subPartitionsTableSpaces;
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
