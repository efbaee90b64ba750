package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The segment attributes (storage clause) of an object in a storage design of the maker's database.
 */
public class SegmentOracle extends AbstractStorageObjectOracle {

	public SegmentOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String initrans = "";
	public String getInitrans() {
		return initrans;
	}

	private String maxTrans = "";
	public String getMaxTrans() {
		return maxTrans;
	}

	private String pCTFree = "";
	public String getPCTFree() {
		return pCTFree;
	}

	private String pCTUsed = "";
	public String getPCTUsed() {
		return pCTUsed;
	}

	private String sCBufferPool = "";
	public String getSCBufferPool() {
		return sCBufferPool;
	}

	private String sCFreeLists = "";
	public String getSCFreeLists() {
		return sCFreeLists;
	}

	private String sCFreelistGroups = "";
	public String getSCFreelistGroups() {
		return sCFreelistGroups;
	}

	private int sCInitialExtent = 0;
	public int getSCInitialExtent() {
		return sCInitialExtent;
	}

	private String sCMaxExtents = "";
	public String getSCMaxExtents() {
		return sCMaxExtents;
	}

	private String sCMinExtents = "";
	public String getSCMinExtents() {
		return sCMinExtents;
	}

	private int sCNextExtent = 0;
	public int getSCNextExtent() {
		return sCNextExtent;
	}

	private String sCPctIncrease = "";
	public String getSCPctIncrease() {
		return sCPctIncrease;
	}

	private TableSpaceOracle tableSpace;
	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}
}
