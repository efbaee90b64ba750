package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A materialized view log of a table in a storage design of the maker's database.
 */
public class MaterializedViewLogOracle extends AbstractStorageObjectOracle {

	public MaterializedViewLogOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String bufferPool = "";
	public String getBufferPool() {
		return bufferPool;
	}

	private String columnNames = "";
	public void setColumnNames(String columnNames) {
		this.columnNames = columnNames;
	}

	private String columns = "";
	public void setColumns(String columns) {
		this.columns = columns;
	}

	private boolean commitSCN = false;
	public void setCommitSCN(boolean commitSCN) {
		this.commitSCN = commitSCN;
	}

	private String freelistGroups = "";
	public String getFreelistGroups() {
		return freelistGroups;
	}

	private String freelists = "";
	public String getFreelists() {
		return freelists;
	}

	private String initialExtent = "";
	public String getInitialExtent() {
		return initialExtent;
	}

	private String initrans = "";
	public String getInitrans() {
		return initrans;
	}

	private TableProxyOracle logTableProxy;
	public TableProxyOracle getLogTableProxy() {
		return logTableProxy;
	}
	public void setLogTableProxy(TableProxyOracle logTableProxy) {
		this.logTableProxy = logTableProxy;
	}

	private String logging = "";
	public String getLogging() {
		return logging;
	}

	private String minExtent = "";
	public String getMinExtent() {
		return minExtent;
	}

	private String newValues = "";
	public void setNewValues(String newValues) {
		this.newValues = newValues;
	}

	private String nextExtent = "";
	public String getNextExtent() {
		return nextExtent;
	}

	private String objectIDLogged = "";
	public void setObjectIDLogged(String objectIDLogged) {
		this.objectIDLogged = objectIDLogged;
	}

	private String percentFree = "";
	public String getPercentFree() {
		return percentFree;
	}

	private String percentIncrease = "";
	public String getPercentIncrease() {
		return percentIncrease;
	}

	private String percentUsed = "";
	public String getPercentUsed() {
		return percentUsed;
	}

	private String pkLogged = "";
	public String getPkLogged() {
		return pkLogged;
	}
	public void setPkLogged(String pkLogged) {
		this.pkLogged = pkLogged;
	}

	private String purgeNextExpression = "";
	public void setPurgeNextExpression(String purgeNextExpression) {
		this.purgeNextExpression = purgeNextExpression;
	}

	private String purgeSWExpression = "";
	public void setPurgeSWExpression(String purgeSWExpression) {
		this.purgeSWExpression = purgeSWExpression;
	}

	private String purgeType = "";
	public void setPurgeType(String purgeType) {
		this.purgeType = purgeType;
	}

	private String rowIDLogged = "";
	public void setRowIDLogged(String rowIDLogged) {
		this.rowIDLogged = rowIDLogged;
	}

	private SegmentOracle segment;
	public SegmentOracle getSegment() {
		return segment;
	}

	private String sequenceLogged = "";
	public void setSequenceLogged(String sequenceLogged) {
		this.sequenceLogged = sequenceLogged;
	}

	private String sortedColumnNamesList = "";
	public String getSortedColumnNamesList() {
		return sortedColumnNamesList;
	}

	private String tableName = "";
	public String getTableName() {
		return tableName;
	}

	private TableProxyOracle tableProxy;
	public TableProxyOracle getTableProxy() {
		return tableProxy;
	}
	public void setTableProxy(TableProxyOracle tableProxy) {
		this.tableProxy = tableProxy;
	}

	private Table tableSchema;
	public Table getTableSchema() {
		return tableSchema;
	}

	private TableSpaceOracle tablespace;
	public TableSpaceOracle getTablespace() {
		return tablespace;
	}
}
