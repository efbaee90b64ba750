package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.IndexProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of an index in the maker's database.
 */
public class IndexProxyOracle extends IndexProxy {

	public IndexProxyOracle(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public IndexProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	private BitmapJoinIndexOracle bitmapJoinIndex;
	public BitmapJoinIndexOracle getBitmapJoinIndex() {
		return bitmapJoinIndex;
	}

	private String logging = "";
	public String getLogging() {
		return logging;
	}

	private SegmentOracle segment;
	public SegmentOracle getSegment() {
		return segment;
	}

	private TableSpaceOracle tableSpace;
	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}
}
