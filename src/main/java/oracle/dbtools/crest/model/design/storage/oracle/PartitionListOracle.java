/*
 * Describes how a table or index is split. It holds the partitioning and subpartitioning kind, the
 * columns each is on, hash and subpartition counts and tablespaces, an interval expression, and
 * links to a table and a foreign key proxy. Column and tablespace lists are single strings of IDs,
 * not collections, so a consumer has to split them; StorageDesignOracle's getFormated...FromIDs
 * methods accept text of that shape, separated by commas or spaces. Fields start empty, zero or
 * null, and only the global partition columns can be set here.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The partitioning of a table or index: its kind, columns and partitions in a storage design of the maker's database.
 */
public class PartitionListOracle extends AbstractStorageObjectOracle {

	private String columnIDs = "";
	/**
	 * The hash partition count is text while the subpartition count below is an int, so "not
	 * given" is "" here but 0 there.
	 */
	private String hashPQuantity = "";
	private String hashPTableSpaces = "";
	private String iOTOverflowHashPTS = "";
	private String intervalExpression = "";
	private String intervalTablespaces = "";
	private String partitionType = "";
	private FKProxyOracle refConstraint;
	private String subPartitionsColumnIDs = "";
	private int subPartitionsQuantity = 0;
	private String subPartitionsTableSpaces = "";
	private String subpartitionType = "";
	private int systemPartitions = 0;
	private TableProxyOracle table;
	private String useSubpartStorageTemplate = "";
	/** The IDs of the columns a global partitioning of an index is on, separated by commas. */
	private String globalPartColumns = "";

	public PartitionListOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public String getColumnIDs() {
		return columnIDs;
	}

	public String getHashPQuantity() {
		return hashPQuantity;
	}

	public String getHashPTableSpaces() {
		return hashPTableSpaces;
	}

	public String getIOTOverflowHashPTS() {
		return iOTOverflowHashPTS;
	}

	public String getIntervalExpression() {
		return intervalExpression;
	}

	public String getIntervalTablespaces() {
		return intervalTablespaces;
	}

	public String getPartitionType() {
		return partitionType;
	}

	public FKProxyOracle getRefConstraint() {
		return refConstraint;
	}

	public String getSubPartitionsColumnIDs() {
		return subPartitionsColumnIDs;
	}

	public int getSubPartitionsQuantity() {
		return subPartitionsQuantity;
	}

	public String getSubPartitionsTableSpaces() {
		return subPartitionsTableSpaces;
	}

	public String getSubpartitionType() {
		return subpartitionType;
	}

	public int getSystemPartitions() {
		return systemPartitions;
	}

	public TableProxyOracle getTable() {
		return table;
	}

	public String getUseSubpartStorageTemplate() {
		return useSubpartStorageTemplate;
	}

	public String getGlobalPartColumns() {
		return globalPartColumns;
	}

	/**
	 * Stores the text as given; nothing checks that each ID names a column.
	 */
	public void setGlobalPartColumns(String globalPartColumns) {
		this.globalPartColumns = globalPartColumns;
	}
}
