/*
 * Holds the settings of a materialized view log on a table: what it records (primary key, row ID,
 * object ID, sequence, new values), purge options, and the storage clause with its segment and
 * tablespace. It refers to two table proxies, tableProxy and logTableProxy, each set through its
 * own setter. Every member is a plain field accessor; none derives or checks a value. Most fields
 * have a getter, and some have only a setter.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A materialized view log of a table in a storage design of the maker's database.
 */
public class MaterializedViewLogOracle extends AbstractStorageObjectOracle {

	/**
	 * Storage-clause numbers (extents, freelists, initrans, percentages) are strings that start
	 * empty, unlike the int fields of LobStorageOracle, so an unset value reads as "" rather than
	 * 0.
	 */
	private String bufferPool = "";
	private String columnNames = "";
	private String columns = "";
	private boolean commitSCN = false;
	private String freelistGroups = "";
	private String freelists = "";
	private String initialExtent = "";
	private String initrans = "";
	private TableProxyOracle logTableProxy;
	private String logging = "";
	private String minExtent = "";
	private String newValues = "";
	private String nextExtent = "";
	private String objectIDLogged = "";
	private String percentFree = "";
	private String percentIncrease = "";
	private String percentUsed = "";
	private String pkLogged = "";
	/**
	 * The purge settings are stored through setters only; this class reads none of them back.
	 */
	private String purgeNextExpression = "";
	private String purgeSWExpression = "";
	private String purgeType = "";
	private String rowIDLogged = "";
	/**
	 * The segment and tablespace references start null and have only getters here.
	 */
	private SegmentOracle segment;
	private String sequenceLogged = "";
	/**
	 * No setter replaces this list, so the getter hands out this same mutable list; changes
	 * callers make through it are seen by every later reader.
	 */
	private List<String> sortedColumnNamesList = new ArrayList<String>();
	private String tableName = "";
	private TableProxyOracle tableProxy;
	private String tableSchema = "";
	private TableSpaceOracle tablespace;

	public MaterializedViewLogOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public String getBufferPool() {
		return bufferPool;
	}

	public void setColumnNames(String columnNames) {
		this.columnNames = columnNames;
	}

	public void setColumns(String columns) {
		this.columns = columns;
	}

	public void setCommitSCN(boolean commitSCN) {
		this.commitSCN = commitSCN;
	}

	public String getFreelistGroups() {
		return freelistGroups;
	}

	public String getFreelists() {
		return freelists;
	}

	public String getInitialExtent() {
		return initialExtent;
	}

	public String getInitrans() {
		return initrans;
	}

	public TableProxyOracle getLogTableProxy() {
		return logTableProxy;
	}

	public void setLogTableProxy(TableProxyOracle logTableProxy) {
		this.logTableProxy = logTableProxy;
	}

	public String getLogging() {
		return logging;
	}

	public String getMinExtent() {
		return minExtent;
	}

	public String getNewValues() {
		return newValues;
	}

	public void setNewValues(String newValues) {
		this.newValues = newValues;
	}

	public String getNextExtent() {
		return nextExtent;
	}

	public String getObjectIDLogged() {
		return objectIDLogged;
	}

	public void setObjectIDLogged(String objectIDLogged) {
		this.objectIDLogged = objectIDLogged;
	}

	public String getPercentFree() {
		return percentFree;
	}

	public String getPercentIncrease() {
		return percentIncrease;
	}

	public String getPercentUsed() {
		return percentUsed;
	}

	public String getPkLogged() {
		return pkLogged;
	}

	public void setPkLogged(String pkLogged) {
		this.pkLogged = pkLogged;
	}

	public void setPurgeNextExpression(String purgeNextExpression) {
		this.purgeNextExpression = purgeNextExpression;
	}

	public void setPurgeSWExpression(String purgeSWExpression) {
		this.purgeSWExpression = purgeSWExpression;
	}

	public void setPurgeType(String purgeType) {
		this.purgeType = purgeType;
	}

	public String getRowIDLogged() {
		return rowIDLogged;
	}

	public void setRowIDLogged(String rowIDLogged) {
		this.rowIDLogged = rowIDLogged;
	}

	public SegmentOracle getSegment() {
		return segment;
	}

	public String getSequenceLogged() {
		return sequenceLogged;
	}

	public void setSequenceLogged(String sequenceLogged) {
		this.sequenceLogged = sequenceLogged;
	}

	public List<String> getSortedColumnNamesList() {
		return sortedColumnNamesList;
	}

	public String getTableName() {
		return tableName;
	}

	public TableProxyOracle getTableProxy() {
		return tableProxy;
	}

	public void setTableProxy(TableProxyOracle tableProxy) {
		this.tableProxy = tableProxy;
	}

	public String getTableSchema() {
		return tableSchema;
	}

	public TableSpaceOracle getTablespace() {
		return tablespace;
	}
}
