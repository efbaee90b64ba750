/*
 * Holds the storage-side options of one table, such as tablespace, segment, logging, in-memory,
 * index-organized, external-table and XML settings, while the table itself stays the model object
 * handed to the parent. Most options are strings that start empty and object references start
 * null. Triggers live in their own collection here: addObject and removeObject route them there
 * and pass everything else to the parent, and getTriggers returns that same collection. Key and
 * constraint lookups go through the storage design by object ID and build a new collection on each
 * call.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * The storage of a table in the maker's database.
 */
public class TableProxyOracle extends TableProxy {

	/** The columns an external table projects: all of them, or those a query names. */
	public static final String ALL = "ALL"; //$NON-NLS-1$
	public static final String REFERENCED = "REFERENCED"; //$NON-NLS-1$

	/**
	 * Final and returned as is by getTriggers, so triggers added through addObject are seen by
	 * every caller holding that collection.
	 */
	private final StorageObjectCollection triggers = new StorageObjectCollection();
	/**
	 * String options start as "" rather than null, so their getters return "" for an unset option
	 * unless a setter stored null.
	 */
	private String accessDriverType = "";
	private String accessParametersType = "";
	private String allowAnySchema = "";
	private String allowNonSchema = "";
	private String bigDataRowProcessing = "";
	private StorageObjectCollection bjIndexes = new StorageObjectCollection();
	private String cache = "";
	private int chunk = 0;
	private String clobSubquery = "";
	private ClusterOracle cluster;
	private String clusterColumns = "";
	private String compressionType = "";
	private String dataSegmentCompression = "";
	private DirectoryOracle defaultDir;
	private String defaultDirName = "";
	private String degree = "";
	private int freepools = 0;
	private String iOTMappingTable = "";
	private String inMemory = "";
	private String inMemoryCompression = "";
	private String inMemoryDistribute = "";
	private String inMemoryDuplicate = "";
	private String inMemoryPriority = "";
	private int iotCompress = 0;
	private ColumnProxy iotIncluding;
	private String iotOverflowLogging = "";
	private SegmentOracle iotOverflowSegment;
	private TableSpaceOracle iotOverflowTablespace;
	private int iotPctThreshold = 0;
	private StorageObjectCollection listStorageTemplates = new StorageObjectCollection();
	private String lobSegmentName = "";
	private String lobStorageType = "";
	private StorageObjectCollection lobStorages = new StorageObjectCollection();
	private String location = "";
	private String logging = "";
	/**
	 * Final and returned live by getLoggingGroups; callers add groups to it directly, and
	 * SupplementalLogGroup.getByName can search it by name.
	 */
	private final List<SupplementalLogGroup> loggingGroups = new ArrayList<SupplementalLogGroup>();
	private String monitoring = "";
	private String oidIndexName = "";
	private SegmentOracle oidIndexSegment;
	private String oldVersions = "";
	private String opaqueFormatSpec = "";
	private String organization = "";
	private String pCTVersion = "";
	private String parallel = "";
	private PartitionListOracle partitionList;
	private String partitioned = "";
	private StorageObjectCollection partitions = new StorageObjectCollection();
	private String parttitionedRowMovement = "";
	private String projectColumn = "";
	private String rejectLimit = "";
	private String rowDependency = "";
	private SegmentOracle segment;
	private SnapshotOracle snapshot;
	private String storageInRow = "";
	private String storeAs = "";
	private String suplementalLogColumns = "";
	private String suplementalLogColumnsNoLog = "";
	private String suplementalLogConditions = "";
	private String suplementalLogGroupName = "";
	private boolean supplementalLogALL = false;
	private boolean supplementalLogFK = false;
	private boolean supplementalLogPK = false;
	private boolean supplementalLogUK = false;
	private TableSpaceOracle tableSpace;
	private String tempPreserveRows = "";
	private TemporaryTablespaceOracle temporaryTablespace;
	private UserOracle user;
	private String xmlSchemaElement = "";
	private String xmlSchemaUrl = "";
	private String xmlTypeCache = "";
	private String xmlTypeLogging = "";
	private String xmlTypeTableSpace = "";

	public TableProxyOracle(Table object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public TableProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	public String getAccessDriverType() {
		return accessDriverType;
	}

	public void setAccessDriverType(String accessDriverType) {
		this.accessDriverType = accessDriverType;
	}

	public String getAccessParametersType() {
		return accessParametersType;
	}

	public void setAccessParametersType(String accessParametersType) {
		this.accessParametersType = accessParametersType;
	}

	public String getAllowAnySchema() {
		return allowAnySchema;
	}

	public String getAllowNonSchema() {
		return allowNonSchema;
	}

	public void setBigDataRowProcessing(String bigDataRowProcessing) {
		this.bigDataRowProcessing = bigDataRowProcessing;
	}

	public StorageObjectCollection getBjIndexes() {
		return bjIndexes;
	}

	public String getCache() {
		return cache;
	}

	public int getChunk() {
		return chunk;
	}

	public String getClobSubquery() {
		return clobSubquery;
	}

	public void setClobSubquery(String clobSubquery) {
		this.clobSubquery = clobSubquery;
	}

	public ClusterOracle getCluster() {
		return cluster;
	}

	public String getClusterColumns() {
		return clusterColumns;
	}

	public String getCompressionType() {
		return compressionType;
	}

	public String getDataSegmentCompression() {
		return dataSegmentCompression;
	}

	public void setDefaultDir(DirectoryOracle defaultDir) {
		this.defaultDir = defaultDir;
	}

	public String getDefaultDirName() {
		return defaultDirName;
	}

	/**
	 * Set this before calling addLocation: each entry is compared with it only when added, so
	 * changing it later does not rewrite entries already in location.
	 */
	public void setDefaultDirName(String defaultDirName) {
		this.defaultDirName = defaultDirName;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public int getFreepools() {
		return freepools;
	}

	public String getIOTMappingTable() {
		return iOTMappingTable;
	}

	public String getInMemory() {
		return inMemory;
	}

	public String getInMemoryCompression() {
		return inMemoryCompression;
	}

	public String getInMemoryDistribute() {
		return inMemoryDistribute;
	}

	public String getInMemoryDuplicate() {
		return inMemoryDuplicate;
	}

	public String getInMemoryPriority() {
		return inMemoryPriority;
	}

	public int getIotCompress() {
		return iotCompress;
	}

	public ColumnProxy getIotIncluding() {
		return iotIncluding;
	}

	public String getIotOverflowLogging() {
		return iotOverflowLogging;
	}

	public SegmentOracle getIotOverflowSegment() {
		return iotOverflowSegment;
	}

	public TableSpaceOracle getIotOverflowTablespace() {
		return iotOverflowTablespace;
	}

	public int getIotPctThreshold() {
		return iotPctThreshold;
	}

	public StorageObjectCollection getListStorageTemplates() {
		return listStorageTemplates;
	}

	public String getLobSegmentName() {
		return lobSegmentName;
	}

	public String getLobStorageType() {
		return lobStorageType;
	}

	public StorageObjectCollection getLobStorages() {
		return lobStorages;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Replaces the whole list; addLocation appends to whatever is here, so a value set here should
	 * follow the same quoting format.
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	public String getLogging() {
		return logging;
	}

	public List<SupplementalLogGroup> getLoggingGroups() {
		return loggingGroups;
	}

	public String getMonitoring() {
		return monitoring;
	}

	public String getOidIndexName() {
		return oidIndexName;
	}

	public SegmentOracle getOidIndexSegment() {
		return oidIndexSegment;
	}

	public String getOldVersions() {
		return oldVersions;
	}

	public String getOpaqueFormatSpec() {
		return opaqueFormatSpec;
	}

	public void setOpaqueFormatSpec(String opaqueFormatSpec) {
		this.opaqueFormatSpec = opaqueFormatSpec;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getPCTVersion() {
		return pCTVersion;
	}

	public String getParallel() {
		return parallel;
	}

	public void setParallel(String parallel) {
		this.parallel = parallel;
	}

	public PartitionListOracle getPartitionList() {
		return partitionList;
	}

	public String getPartitioned() {
		return partitioned;
	}

	public StorageObjectCollection getPartitions() {
		return partitions;
	}

	public String getParttitionedRowMovement() {
		return parttitionedRowMovement;
	}

	public String getProjectColumn() {
		return projectColumn;
	}

	public void setProjectColumn(String projectColumn) {
		this.projectColumn = projectColumn;
	}

	public String getRejectLimit() {
		return rejectLimit;
	}

	public void setRejectLimit(String rejectLimit) {
		this.rejectLimit = rejectLimit;
	}

	public String getRowDependency() {
		return rowDependency;
	}

	public SegmentOracle getSegment() {
		return segment;
	}

	public void setSegment(SegmentOracle segment) {
		this.segment = segment;
	}

	public SnapshotOracle getSnapshot() {
		return snapshot;
	}

	public String getStorageInRow() {
		return storageInRow;
	}

	public String getStoreAs() {
		return storeAs;
	}

	public String getSuplementalLogColumns() {
		return suplementalLogColumns;
	}

	public String getSuplementalLogColumnsNoLog() {
		return suplementalLogColumnsNoLog;
	}

	public String getSuplementalLogConditions() {
		return suplementalLogConditions;
	}

	public String getSuplementalLogGroupName() {
		return suplementalLogGroupName;
	}

	public boolean getSupplementalLogALL() {
		return supplementalLogALL;
	}

	public boolean getSupplementalLogFK() {
		return supplementalLogFK;
	}

	public boolean getSupplementalLogPK() {
		return supplementalLogPK;
	}

	public boolean getSupplementalLogUK() {
		return supplementalLogUK;
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	public void setTableSpace(TableSpaceOracle tableSpace) {
		this.tableSpace = tableSpace;
	}

	public String getTempPreserveRows() {
		return tempPreserveRows;
	}

	/**
	 * Starts at NO, so a table reads as not temporary until set otherwise.
	 */
	private String temporary = "NO"; //$NON-NLS-1$
	public String getTemporary() {
		return temporary;
	}

	public TemporaryTablespaceOracle getTemporaryTablespace() {
		return temporaryTablespace;
	}

	/**
	 * @return the user that owns the table, null when the table's schema decides
	 */
	public UserOracle getUser() {
		return user;
	}

	public void setUser(UserOracle user) {
		this.user = user;
	}

	/**
	 * Reports the owning user as the schema; with no user set this returns null.
	 */
	@Override
	public StorageObject getUserSchema() {
		return user;
	}

	public String getXmlSchemaElement() {
		return xmlSchemaElement;
	}

	public String getXmlSchemaUrl() {
		return xmlSchemaUrl;
	}

	public String getXmlTypeCache() {
		return xmlTypeCache;
	}

	public String getXmlTypeLogging() {
		return xmlTypeLogging;
	}

	public String getXmlTypeTableSpace() {
		return xmlTypeTableSpace;
	}

	/**
	 * Adds a file to the external table's location; a directory other than the default one is
	 * written before it, as in {@code DIR:'file'}.
	 */
	public void addLocation(String dirName, String file) {
		// The comparison with the default directory is case-sensitive. For example, with default
		// DATA, addLocation("DATA", "a.csv") gives a.csv, and addLocation("LOGS", "c.csv") gives
		// LOGS:'c.csv'.
		String entry = dirName == null || dirName.isEmpty() || dirName.equals(getDefaultDirName()) ? file
				: dirName + ":'" + file + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		// A list of default-directory files only is kept without outer quotes. For example, a.csv
		// plus b.csv gives a.csv', 'b.csv. Once a directory entry such as LOGS:'c.csv' joins, both
		// sides are passed through quoted, giving 'a.csv', 'b.csv', LOGS:'c.csv'. A later d.csv
		// then gives 'a.csv', 'b.csv', LOGS:'c.csv', 'd.csv'.
		location = location.isEmpty() ? entry
				: !location.contains(":'") && !entry.contains(":'") ? location + "', '" + entry //$NON-NLS-1$ //$NON-NLS-2$
				: quoted(location) + ", " + quoted(entry); //$NON-NLS-1$
	}

	/** Quotes a list of default-directory files as the DDL writers do, for joining it to a list with directories. */
	private static String quoted(String list) {
		// Adds an opening quote unless the list already starts with one or holds a directory
		// entry, and a closing quote unless it already ends with one. For example, a.csv', 'b.csv
		// becomes 'a.csv', 'b.csv', while LOGS:'c.csv' stays unchanged.
		return (list.startsWith("'") || list.contains(":'") ? "" : "'") + list + (list.endsWith("'") ? "" : "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return the storage of the table-level constraint in this design, null for none
	 */
	public TableCheckConstraintOracle getTableConstraint(TableLevelConstraint constraint) {
		// Only looks the proxy up and never creates one, unlike getTableCheckConstraints.
		Object proxy = getStorageDesign().getStorageObject(constraint.getObjectID());
		// Yields null both when the ID has no storage object and when the object found is of
		// another kind.
		return proxy instanceof TableCheckConstraintOracle ? (TableCheckConstraintOracle) proxy : null;
	}

	/**
	 * @return the proxies of the table's primary key (at most one)
	 */
	public StorageObjectCollection getPrimaryKeys() {
		return getKeyProxies(true);
	}

	/**
	 * @return the proxies of the table's unique keys
	 */
	public StorageObjectCollection getUniqueKeys() {
		return getKeyProxies(false);
	}

	private StorageObjectCollection getKeyProxies(boolean primary) {
		// A fresh collection on each call, so changing it does not change this proxy.
		StorageObjectCollection keys = new StorageObjectCollection();
		Table table = getTable();
		if (table != null) {
			for (KeyObject key : table.getKeys()) {
				// The unique branch excludes the primary key, so a key that is both PK and unique
				// appears only in getPrimaryKeys and never in both lists.
				if (primary ? key.isPK() : key.isUnique() && !key.isPK()) {
					Object proxy = getStorageDesign().getStorageObject(key.getObjectID());
					// Keys with no storage object in this design are skipped rather than reported.
					if (proxy instanceof StorageObject) {
						keys.addWithoutCheck((StorageObject) proxy);
					}
				}
			}
		}
		return keys;
	}

	/**
	 * @return the proxies of the table's table-level (check) constraints, made when first asked
	 *         for
	 */
	public StorageObjectCollection getTableCheckConstraints() {
		// With no model table this returns an empty collection, not null.
		StorageObjectCollection constraints = new StorageObjectCollection();
		Table table = getTable();
		if (table != null) {
			for (TableLevelConstraint constraint : table.getCheckConstraints()) {
				// Adding to the result here does not record anything on the table.
				constraints.addWithoutCheck(getStorageDesign().getOrCreateProxy(constraint));
			}
		}
		return constraints;
	}

	/**
	 * @return the triggers of the table (those whose table is this one)
	 */
	@Override
	public StorageObjectCollection getTriggers() {
		return triggers;
	}

	/**
	 * Takes a column of the table, or a trigger that is set on it.
	 */
	@Override
	public void addObject(StorageObject object) {
		// Triggers never reach the parent's store, so the parent's handling of other objects does
		// not see them.
		if (object instanceof TriggerOracle) {
			triggers.add(object);
		} else {
			super.addObject(object);
		}
	}

	@Override
	public void removeObject(StorageObject object) {
		// Mirrors addObject, so a trigger is taken out of the same collection it was added to.
		if (object instanceof TriggerOracle) {
			triggers.remove(object);
		} else {
			super.removeObject(object);
		}
	}
}
