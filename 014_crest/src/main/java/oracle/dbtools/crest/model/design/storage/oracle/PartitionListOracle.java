package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The partitioning of a table or index: its kind, columns and partitions in a storage design of the maker's database.
 */
public class PartitionListOracle extends AbstractStorageObjectOracle {

	public PartitionListOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String columnIDs = "";
	public String getColumnIDs() {
		return columnIDs;
	}

	private String hashPQuantity = "";
	public String getHashPQuantity() {
		return hashPQuantity;
	}

	private String hashPTableSpaces = "";
	public String getHashPTableSpaces() {
		return hashPTableSpaces;
	}

	private String iOTOverflowHashPTS = "";
	public String getIOTOverflowHashPTS() {
		return iOTOverflowHashPTS;
	}

	private String intervalExpression = "";
	public String getIntervalExpression() {
		return intervalExpression;
	}

	private String intervalTablespaces = "";
	public String getIntervalTablespaces() {
		return intervalTablespaces;
	}

	private String partitionType = "";
	public String getPartitionType() {
		return partitionType;
	}

	private FKProxyOracle refConstraint;
	public FKProxyOracle getRefConstraint() {
		return refConstraint;
	}

	private String subPartitionsColumnIDs = "";
	public String getSubPartitionsColumnIDs() {
		return subPartitionsColumnIDs;
	}

	private int subPartitionsQuantity = 0;
	public int getSubPartitionsQuantity() {
		return subPartitionsQuantity;
	}

	private String subPartitionsTableSpaces = "";
	public String getSubPartitionsTableSpaces() {
		return subPartitionsTableSpaces;
	}

	private String subpartitionType = "";
	public String getSubpartitionType() {
		return subpartitionType;
	}

	private int systemPartitions = 0;
	public int getSystemPartitions() {
		return systemPartitions;
	}

	private TableProxyOracle table;
	public TableProxyOracle getTable() {
		return table;
	}

	private String useSubpartStorageTemplate = "";
	public String getUseSubpartStorageTemplate() {
		return useSubpartStorageTemplate;
	}
}
