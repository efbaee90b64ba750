package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a primary key (its index) in the maker's database.
 */
public class PKProxyOracle extends IndexProxyOracle {

	public PKProxyOracle(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public PKProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	private boolean commentChanged = false;
	public boolean isCommentChanged() {
		return commentChanged;
	}

	private int compress = 0;
	public int getCompress() {
		return compress;
	}

	private String computeStatistics = "";
	public String getComputeStatistics() {
		return computeStatistics;
	}

	private String createIndexStatement = "";
	public String getCreateIndexStatement() {
		return createIndexStatement;
	}

	private String deferrable = "";
	public String getDeferrable() {
		return deferrable;
	}

	private String enableValue = "";
	public String getEnable() {
		return enableValue;
	}

	private String exceptionsTable = "";
	public String getExceptionsTable() {
		return exceptionsTable;
	}

	private IndexProxyOracle existingIndex;
	public IndexProxyOracle getExistingIndex() {
		return existingIndex;
	}

	private PartitionListOracle indexGlobalPL;
	public PartitionListOracle getIndexGlobalPL() {
		return indexGlobalPL;
	}

	private SegmentOracle indexSegment;
	public SegmentOracle getIndexSegment() {
		return indexSegment;
	}

	private String indexSort = "";
	public String getIndexSort() {
		return indexSort;
	}

	private String initially = "";
	public String getInitially() {
		return initially;
	}

	private String logging = "";
	public String getLogging() {
		return logging;
	}

	private String rely = "";
	public String getRely() {
		return rely;
	}

	private TableSpaceOracle tableSpace;
	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	private String usingIndex = "";
	public String getUsingIndex() {
		return usingIndex;
	}

	private String validate = "";
	public String getValidate() {
		return validate;
	}
}
