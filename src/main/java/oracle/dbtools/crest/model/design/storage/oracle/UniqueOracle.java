/*
 * Holds the constraint-side options of a unique key on top of its index proxy. These are the
 * deferrable, enable, validate, using-index and initially settings, statistics, sort and
 * compression, plus an exceptions table, an existing index and a segment. The deferrable, enable,
 * validate and usingIndex flags start as NO, YES, YES and NO, the other strings start empty, and
 * compress starts at 0.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a unique key (its index) in the maker's database.
 */
public class UniqueOracle extends IndexProxyOracle {

	/**
	 * The object references below start null, so callers must test them before use.
	 */
	private boolean commentChanged = false;
	private int compress = 0;
	private String computeStatistics = "";
	private String createIndexStatement = "";
	private TableProxyOracle exceptionsTable;
	private IndexProxyOracle existingIndex;
	private SegmentOracle indexSegment;
	private String indexSort = "";
	private String initially = "";
	private String rely = "";
	private PartitionListOracle usingIndexGlobalPL;

	/**
	 * Wraps the model index that backs the key.
	 */
	public UniqueOracle(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public UniqueOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	public boolean isCommentChanged() {
		return commentChanged;
	}

	public int getCompress() {
		return compress;
	}

	public String getComputeStatistics() {
		return computeStatistics;
	}

	public String getCreateIndexStatement() {
		return createIndexStatement;
	}

	private String deferrable = "NO"; //$NON-NLS-1$
	public String getDeferrable() {
		return deferrable;
	}

	private String enableValue = "YES"; //$NON-NLS-1$
	public String getEnable() {
		return enableValue;
	}

	public TableProxyOracle getExceptionsTable() {
		return exceptionsTable;
	}

	public IndexProxyOracle getExistingIndex() {
		return existingIndex;
	}

	public SegmentOracle getIndexSegment() {
		return indexSegment;
	}

	public void setIndexSegment(SegmentOracle indexSegment) {
		this.indexSegment = indexSegment;
	}

	public String getIndexSort() {
		return indexSort;
	}

	public String getInitially() {
		return initially;
	}

	public String getRely() {
		return rely;
	}

	private String usingIndex = "NO"; //$NON-NLS-1$
	public String getUsingIndex() {
		return usingIndex;
	}

	public PartitionListOracle getUsingIndexGlobalPL() {
		return usingIndexGlobalPL;
	}

	private String validate = "YES"; //$NON-NLS-1$
	public String getValidate() {
		return validate;
	}

	/**
	 * @return the proxy of the key's table
	 */
	public TableProxyOracle getTable() {
		// Delegates to the parent's getTableProxy, so whatever that returns, including null, comes
		// back unchanged.
		return getTableProxy();
	}
}
