package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;

import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * The storage of a table in the maker's database.
 */
public class TableProxyOracle extends TableProxy {

	/** The columns an external table projects: all of them, or those a query names. */
	public static final String ALL = "ALL"; //$NON-NLS-1$
	public static final String REFERENCED = "REFERENCED"; //$NON-NLS-1$

	public TableProxyOracle(Table object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public TableProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	private String accessDriverType = "";
	public String getAccessDriverType() {
		return accessDriverType;
	}
	public void setAccessDriverType(String accessDriverType) {
		this.accessDriverType = accessDriverType;
	}

	private String accessParametersType = "";
	public String getAccessParametersType() {
		return accessParametersType;
	}
	public void setAccessParametersType(String accessParametersType) {
		this.accessParametersType = accessParametersType;
	}

	private String allowAnySchema = "";
	public String getAllowAnySchema() {
		return allowAnySchema;
	}

	private String allowNonSchema = "";
	public String getAllowNonSchema() {
		return allowNonSchema;
	}

	private String bigDataRowProcessing = "";
	public void setBigDataRowProcessing(String bigDataRowProcessing) {
		this.bigDataRowProcessing = bigDataRowProcessing;
	}

	private StorageObjectCollection bjIndexes = new StorageObjectCollection();
	public StorageObjectCollection getBjIndexes() {
		return bjIndexes;
	}

	private String cache = "";
	public String getCache() {
		return cache;
	}

	private int chunk = 0;
	public int getChunk() {
		return chunk;
	}

	private String clobSubquery = "";
	public String getClobSubquery() {
		return clobSubquery;
	}
	public void setClobSubquery(String clobSubquery) {
		this.clobSubquery = clobSubquery;
	}

	private ClusterOracle cluster;
	public ClusterOracle getCluster() {
		return cluster;
	}

	private String clusterColumns = "";
	public String getClusterColumns() {
		return clusterColumns;
	}

	private String compressionType = "";
	public String getCompressionType() {
		return compressionType;
	}

	private String dataSegmentCompression = "";
	public String getDataSegmentCompression() {
		return dataSegmentCompression;
	}

	private DirectoryOracle defaultDir;
	public void setDefaultDir(DirectoryOracle defaultDir) {
		this.defaultDir = defaultDir;
	}

	private String defaultDirName = "";
	public String getDefaultDirName() {
		return defaultDirName;
	}
	public void setDefaultDirName(String defaultDirName) {
		this.defaultDirName = defaultDirName;
	}

	private String degree = "";
	public String getDegree() {
		return degree;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}

	private int freepools = 0;
	public int getFreepools() {
		return freepools;
	}

	private String iOTMappingTable = "";
	public String getIOTMappingTable() {
		return iOTMappingTable;
	}

	private String inMemory = "";
	public String getInMemory() {
		return inMemory;
	}

	private String inMemoryCompression = "";
	public String getInMemoryCompression() {
		return inMemoryCompression;
	}

	private String inMemoryDistribute = "";
	public String getInMemoryDistribute() {
		return inMemoryDistribute;
	}

	private String inMemoryDuplicate = "";
	public String getInMemoryDuplicate() {
		return inMemoryDuplicate;
	}

	private String inMemoryPriority = "";
	public String getInMemoryPriority() {
		return inMemoryPriority;
	}

	private int iotCompress = 0;
	public int getIotCompress() {
		return iotCompress;
	}

	private ColumnProxy iotIncluding;
	public ColumnProxy getIotIncluding() {
		return iotIncluding;
	}

	private String iotOverflowLogging = "";
	public String getIotOverflowLogging() {
		return iotOverflowLogging;
	}

	private SegmentOracle iotOverflowSegment;
	public SegmentOracle getIotOverflowSegment() {
		return iotOverflowSegment;
	}

	private TableSpaceOracle iotOverflowTablespace;
	public TableSpaceOracle getIotOverflowTablespace() {
		return iotOverflowTablespace;
	}

	private int iotPctThreshold = 0;
	public int getIotPctThreshold() {
		return iotPctThreshold;
	}

	private StorageObjectCollection listStorageTemplates = new StorageObjectCollection();
	public StorageObjectCollection getListStorageTemplates() {
		return listStorageTemplates;
	}

	private String lobSegmentName = "";
	public String getLobSegmentName() {
		return lobSegmentName;
	}

	private String lobStorageType = "";
	public String getLobStorageType() {
		return lobStorageType;
	}

	private StorageObjectCollection lobStorages = new StorageObjectCollection();
	public StorageObjectCollection getLobStorages() {
		return lobStorages;
	}

	private String location = "";
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	private String logging = "";
	public String getLogging() {
		return logging;
	}

	private final List<SupplementalLogGroup> loggingGroups = new ArrayList<SupplementalLogGroup>();
	public List<SupplementalLogGroup> getLoggingGroups() {
		return loggingGroups;
	}

	private String monitoring = "";
	public String getMonitoring() {
		return monitoring;
	}

	private String oidIndexName = "";
	public String getOidIndexName() {
		return oidIndexName;
	}

	private SegmentOracle oidIndexSegment;
	public SegmentOracle getOidIndexSegment() {
		return oidIndexSegment;
	}

	private String oldVersions = "";
	public String getOldVersions() {
		return oldVersions;
	}

	private String opaqueFormatSpec = "";
	public String getOpaqueFormatSpec() {
		return opaqueFormatSpec;
	}
	public void setOpaqueFormatSpec(String opaqueFormatSpec) {
		this.opaqueFormatSpec = opaqueFormatSpec;
	}

	private String organization = "";
	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}

	private String pCTVersion = "";
	public String getPCTVersion() {
		return pCTVersion;
	}

	private String parallel = "";
	public String getParallel() {
		return parallel;
	}
	public void setParallel(String parallel) {
		this.parallel = parallel;
	}

	private PartitionListOracle partitionList;
	public PartitionListOracle getPartitionList() {
		return partitionList;
	}

	private String partitioned = "";
	public String getPartitioned() {
		return partitioned;
	}

	private StorageObjectCollection partitions = new StorageObjectCollection();
	public StorageObjectCollection getPartitions() {
		return partitions;
	}

	private String parttitionedRowMovement = "";
	public String getParttitionedRowMovement() {
		return parttitionedRowMovement;
	}

	private StorageObjectCollection primaryKeys = new StorageObjectCollection();
	public StorageObjectCollection getPrimaryKeys() {
		return primaryKeys;
	}

	private String projectColumn = "";
	public String getProjectColumn() {
		return projectColumn;
	}
	public void setProjectColumn(String projectColumn) {
		this.projectColumn = projectColumn;
	}

	private String rejectLimit = "";
	public String getRejectLimit() {
		return rejectLimit;
	}
	public void setRejectLimit(String rejectLimit) {
		this.rejectLimit = rejectLimit;
	}

	private String rowDependency = "";
	public String getRowDependency() {
		return rowDependency;
	}

	private SegmentOracle segment;
	public SegmentOracle getSegment() {
		return segment;
	}

	private SnapshotOracle snapshot;
	public SnapshotOracle getSnapshot() {
		return snapshot;
	}

	private String storageInRow = "";
	public String getStorageInRow() {
		return storageInRow;
	}

	private String storeAs = "";
	public String getStoreAs() {
		return storeAs;
	}

	private String suplementalLogColumns = "";
	public String getSuplementalLogColumns() {
		return suplementalLogColumns;
	}

	private String suplementalLogColumnsNoLog = "";
	public String getSuplementalLogColumnsNoLog() {
		return suplementalLogColumnsNoLog;
	}

	private String suplementalLogConditions = "";
	public String getSuplementalLogConditions() {
		return suplementalLogConditions;
	}

	private String suplementalLogGroupName = "";
	public String getSuplementalLogGroupName() {
		return suplementalLogGroupName;
	}

	private String supplementalLogALL = "";
	public String getSupplementalLogALL() {
		return supplementalLogALL;
	}

	private String supplementalLogFK = "";
	public String getSupplementalLogFK() {
		return supplementalLogFK;
	}

	private boolean supplementalLogPK = false;
	public boolean getSupplementalLogPK() {
		return supplementalLogPK;
	}

	private String supplementalLogUK = "";
	public String getSupplementalLogUK() {
		return supplementalLogUK;
	}

	private StorageObjectCollection tableCheckConstraints = new StorageObjectCollection();
	public StorageObjectCollection getTableCheckConstraints() {
		return tableCheckConstraints;
	}

	private TableSpaceOracle tableSpace;
	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	private String tempPreserveRows = "";
	public String getTempPreserveRows() {
		return tempPreserveRows;
	}

	private String temporary = "";
	public String getTemporary() {
		return temporary;
	}

	private TemporaryTablespaceOracle temporaryTablespace;
	public TemporaryTablespaceOracle getTemporaryTablespace() {
		return temporaryTablespace;
	}

	private StorageObjectCollection uniqueKeys = new StorageObjectCollection();
	public StorageObjectCollection getUniqueKeys() {
		return uniqueKeys;
	}

	private String user = "";
	public void setUser(String user) {
		this.user = user;
	}

	private String xmlSchemaElement = "";
	public String getXmlSchemaElement() {
		return xmlSchemaElement;
	}

	private String xmlSchemaUrl = "";
	public String getXmlSchemaUrl() {
		return xmlSchemaUrl;
	}

	private String xmlTypeCache = "";
	public String getXmlTypeCache() {
		return xmlTypeCache;
	}

	private String xmlTypeLogging = "";
	public String getXmlTypeLogging() {
		return xmlTypeLogging;
	}

	private String xmlTypeTableSpace = "";
	public String getXmlTypeTableSpace() {
		return xmlTypeTableSpace;
	}

	/**
	 * Adds a file to the external table's location; a directory other than the default one is
	 * written before it, as in {@code DIR:'file'}.
	 */
	public void addLocation(String dirName, String file) {
		String entry = dirName == null || dirName.isEmpty() || dirName.equals(getDefaultDirName()) ? file
				: dirName + ":'" + file + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		location = location.isEmpty() ? entry : location + "', '" + entry; //$NON-NLS-1$
	}

	/**
	 * @return the storage of the table-level constraint in this design, null for none
	 */
	public TableCheckConstraintOracle getTableConstraint(TableLevelConstraint constraint) {
		Object proxy = getStorageDesign().getStorageObject(constraint.getObjectID());
		return proxy instanceof TableCheckConstraintOracle ? (TableCheckConstraintOracle) proxy : null;
	}
}
