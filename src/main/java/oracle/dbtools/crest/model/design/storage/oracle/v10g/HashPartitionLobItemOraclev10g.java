/*
 * Adds nothing to the 9i hash partition LOB item; HashPartitionLobItemSetOraclev10g.createElement
 * is what builds these.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemOraclev9i;

/**
 * The v10g form of {@link HashPartitionLobItemOraclev9i}.
 */
public class HashPartitionLobItemOraclev10g extends HashPartitionLobItemOraclev9i {

	public HashPartitionLobItemOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
