/*
 * Holds, for one hash partition, the LOB column stored there and the tablespace it uses;
 * HashPartitionLobItemSetOraclev9i.createElement makes and registers each instance.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * The storage of a LOB column in a hash partition (release 9i and later).
 */
public class HashPartitionLobItemOraclev9i extends AbstractStorageObjectOracle {

	/**
	 * Starts null; the getter returns whatever has been assigned.
	 */
	private HashPartitionOraclev9i hashPartition;
	/**
	 * Starts as the empty string rather than null, unlike the two reference fields.
	 */
	private String lobColumn = "";
	private TableSpaceOracle tableSpace;

	public HashPartitionLobItemOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public HashPartitionOraclev9i getHashPartition() {
		return hashPartition;
	}

	public String getLobColumn() {
		return lobColumn;
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}
}
