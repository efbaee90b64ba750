/*
 * Holds one LOB column's storage settings: caching, chunk size, compression, duplication, segment
 * name, logging, version retention, in-row storage, the storage clause and the tablespace. Only
 * getters are declared. Many field names match fields of ColumnProxyOracle, and the column field
 * holds a reference to a ColumnProxyOracle.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a LOB column in a storage design of the maker's database.
 */
public class LobStorageOracle extends AbstractStorageObjectOracle {

	/**
	 * String settings start empty and numeric ones at 0; sCFreelistGroups has no initializer, but
	 * Java still gives it 0.
	 */
	private String cache = "";
	private int chunk = 0;
	/**
	 * The column proxy this LOB storage belongs to; it starts null, and getColumn returns it
	 * unchanged.
	 */
	private ColumnProxyOracle column;
	private String compression = "";
	private String compressionType = "";
	private String duplication = "";
	private int freepools = 0;
	private String lobSegmentName = "";
	private String lobStorageType = "";
	private String logging = "";
	private String oldVersions = "";
	private String pCTVersion = "";
	private String sCBufferPool = "";
	private String sCFreeLists = "";
	private int sCFreelistGroups;
	private int sCInitialExtent = 0;
	private String sCMaxExtents = "";
	private String sCMinExtents = "";
	private int sCNextExtent = 0;
	private String sCPctIncrease = "";
	private String storageInRow = "";
	/**
	 * Starts null, so getTableSpace can return null and callers must handle a LOB storage with no
	 * tablespace.
	 */
	private TableSpaceOracle tableSpace;

	public LobStorageOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public String getCache() {
		return cache;
	}

	public int getChunk() {
		return chunk;
	}

	public ColumnProxyOracle getColumn() {
		return column;
	}

	public String getCompression() {
		return compression;
	}

	public String getCompressionType() {
		return compressionType;
	}

	public String getDuplication() {
		return duplication;
	}

	public int getFreepools() {
		return freepools;
	}

	public String getLobSegmentName() {
		return lobSegmentName;
	}

	public String getLobStorageType() {
		return lobStorageType;
	}

	public String getLogging() {
		return logging;
	}

	public String getOldVersions() {
		return oldVersions;
	}

	public String getPCTVersion() {
		return pCTVersion;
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

	public String getStorageInRow() {
		return storageInRow;
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}
}
