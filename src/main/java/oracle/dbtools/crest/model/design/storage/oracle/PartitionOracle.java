/*
 * Describes one partition or subpartition: its segment and tablespace, its position, a value list,
 * compression and logging text, and nested collections of list partitions, range subpartitions,
 * partitions and LOBs. It points back to its PartitionListOracle and, through a field typed as any
 * AbstractStorageObjectOracle, to the object it is a subpartition of. The four collections are
 * created with the object and never reassigned in this class, so they are never null. References
 * start null and have no setters here.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;

/**
 * A partition of a table or index in a storage design of the maker's database.
 */
public class PartitionOracle extends AbstractStorageObjectOracle {

	private String dataSegmentCompression = "";
	private SegmentOracle iOTOverflowSegment;
	private StorageObjectCollection listPartitions = new StorageObjectCollection();
	private StorageObjectCollection lobs = new StorageObjectCollection();
	private String logging = "";
	private PartitionListOracle partitionList;
	private StorageObjectCollection partitions = new StorageObjectCollection();
	private int position = 0;
	private StorageObjectCollection rangeSubpartitions = new StorageObjectCollection();
	private SegmentOracle segment;
	private AbstractStorageObjectOracle subPartitionOf;
	private int subPartitionsQuantity = 0;
	private String subPartitionsTableSpaces = "";
	private TableSpaceOracle tableSpace;
	private String valueList = "";

	public PartitionOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public String getDataSegmentCompression() {
		return dataSegmentCompression;
	}

	public SegmentOracle getIOTOverflowSegment() {
		return iOTOverflowSegment;
	}

	/**
	 * Returns the collection itself, not a copy, so adding to it changes this partition; the other
	 * collection getters behave the same way.
	 */
	public StorageObjectCollection getListPartitions() {
		return listPartitions;
	}

	public StorageObjectCollection getLobs() {
		return lobs;
	}

	public String getLogging() {
		return logging;
	}

	public PartitionListOracle getPartitionList() {
		return partitionList;
	}

	public StorageObjectCollection getPartitions() {
		return partitions;
	}

	public int getPosition() {
		return position;
	}

	public StorageObjectCollection getRangeSubpartitions() {
		return rangeSubpartitions;
	}

	public SegmentOracle getSegment() {
		return segment;
	}

	public AbstractStorageObjectOracle getSubPartitionOf() {
		return subPartitionOf;
	}

	public int getSubPartitionsQuantity() {
		return subPartitionsQuantity;
	}

	public String getSubPartitionsTableSpaces() {
		return subPartitionsTableSpaces;
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	public String getValueList() {
		return valueList;
	}
}
