/*
 * Adds nothing to the 9i hash partition; the constructor only hands the storage design to the
 * parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionOraclev9i;

/**
 * The v10g form of {@link HashPartitionOraclev9i}.
 */
public class HashPartitionOraclev10g extends HashPartitionOraclev9i {

	public HashPartitionOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
