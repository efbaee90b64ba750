package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListOracle;

/**
 * The v9i form of {@link PartitionListOracle}.
 */
public class IndexGlobalPartitionsListOraclev9i extends PartitionListOracle {

	public IndexGlobalPartitionsListOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String globalPartColumns = "";
	public String getGlobalPartColumns() {
		return globalPartColumns;
	}

	private String hashPQuantity = "";
	public String getHashPQuantity() {
		return hashPQuantity;
	}

	private String hashPTableSpaces = "";
	public String getHashPTableSpaces() {
		return hashPTableSpaces;
	}

	private String iOTOverflowHashPTS = "";
	public String getIOTOverflowHashPTS() {
		return iOTOverflowHashPTS;
	}
}
