package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a LOB column in a storage design of the maker's database.
 */
public class LobStorageOracle extends AbstractStorageObjectOracle {

	public LobStorageOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String cache = "";
	public String getCache() {
		return cache;
	}

	private int chunk = 0;
	public int getChunk() {
		return chunk;
	}

	private ColumnProxyOracle column;
	public ColumnProxyOracle getColumn() {
		return column;
	}

	private String compression = "";
	public String getCompression() {
		return compression;
	}

	private String compressionType = "";
	public String getCompressionType() {
		return compressionType;
	}

	private String duplication = "";
	public String getDuplication() {
		return duplication;
	}

	private int freepools = 0;
	public int getFreepools() {
		return freepools;
	}

	private String lobSegmentName = "";
	public String getLobSegmentName() {
		return lobSegmentName;
	}

	private String lobStorageType = "";
	public String getLobStorageType() {
		return lobStorageType;
	}

	private String logging = "";
	public String getLogging() {
		return logging;
	}

	private String oldVersions = "";
	public String getOldVersions() {
		return oldVersions;
	}

	private String pCTVersion = "";
	public String getPCTVersion() {
		return pCTVersion;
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

	private String storageInRow = "";
	public String getStorageInRow() {
		return storageInRow;
	}

	private TableSpaceOracle tableSpace;
	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}
}
