package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemOraclev9i;

/**
 * The v10g form of {@link HashPartitionLobItemOraclev9i}.
 */
public class IndexHashPartitionLobItemOraclev10g extends HashPartitionLobItemOraclev9i {

	public IndexHashPartitionLobItemOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private IndexHashPartitionOraclev10g indexHashPartition;
	public IndexHashPartitionOraclev10g getIndexHashPartition() {
		return indexHashPartition;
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
