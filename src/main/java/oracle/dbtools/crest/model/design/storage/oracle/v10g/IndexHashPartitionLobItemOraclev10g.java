package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemOraclev9i;

/**
 * The storage of a LOB column in a hash partition of an index (release 10g and later).
 */
public class IndexHashPartitionLobItemOraclev10g extends HashPartitionLobItemOraclev9i {

	/**
	 * The index hash partition this LOB item belongs to; null by field default.
	 */
	private IndexHashPartitionOraclev10g indexHashPartition;

	public IndexHashPartitionLobItemOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Read-only access to the owning index hash partition.
	 */
	public IndexHashPartitionOraclev10g getIndexHashPartition() {
		return indexHashPartition;
	}

}
