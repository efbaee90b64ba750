package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;

/**
 * The v9i form of {@link AbstractStorageObjectOracle}.
 */
public class HashPartitionLobItemOraclev9i extends AbstractStorageObjectOracle {

	public HashPartitionLobItemOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private HashPartitionOraclev9i hashPartition;
	public HashPartitionOraclev9i getHashPartition() {
		return hashPartition;
	}

	private String lobColumn = "";
	public String getLobColumn() {
		return lobColumn;
	}

	private TableSpaceOracle tableSpace;
	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}
}
