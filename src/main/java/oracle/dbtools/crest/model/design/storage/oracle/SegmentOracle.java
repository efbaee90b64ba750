/*
 * Holds a segment's storage clause: transaction slots, free-space percentages, buffer pool, free
 * lists and extent sizes, plus the tablespace the segment goes in. Percentages, free lists, buffer
 * pool and min, max and increase settings are strings that start empty. Transaction counts,
 * free-list groups and initial and next extents are ints that start at 0. So "not given" reads as
 * "" for the first group and 0 for the second. The class has only getters.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The segment attributes (storage clause) of an object in a storage design of the maker's database.
 */
public class SegmentOracle extends AbstractStorageObjectOracle {

	/**
	 * initrans, maxTrans and sCFreelistGroups have no initializer but, as int fields, still start
	 * at 0, the same as the zeroed extents.
	 */
	private int initrans;
	private int maxTrans;
	private String pCTFree = "";
	private String pCTUsed = "";
	private String sCBufferPool = "";
	private String sCFreeLists = "";
	private int sCFreelistGroups;
	private int sCInitialExtent = 0;
	private String sCMaxExtents = "";
	private String sCMinExtents = "";
	private int sCNextExtent = 0;
	private String sCPctIncrease = "";
	private TableSpaceOracle tableSpace;

	public SegmentOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public int getInitrans() {
		return initrans;
	}

	public int getMaxTrans() {
		return maxTrans;
	}

	public String getPCTFree() {
		return pCTFree;
	}

	public String getPCTUsed() {
		return pCTUsed;
	}

	public String getSCBufferPool() {
		return sCBufferPool;
	}

	public String getSCFreeLists() {
		return sCFreeLists;
	}

	public int getSCFreelistGroups() {
		return sCFreelistGroups;
	}

	public int getSCInitialExtent() {
		return sCInitialExtent;
	}

	public String getSCMaxExtents() {
		return sCMaxExtents;
	}

	public String getSCMinExtents() {
		return sCMinExtents;
	}

	public int getSCNextExtent() {
		return sCNextExtent;
	}

	public String getSCPctIncrease() {
		return sCPctIncrease;
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}
}
