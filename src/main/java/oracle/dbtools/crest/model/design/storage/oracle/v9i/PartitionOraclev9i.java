/*
 * Makes a v9i partition that belongs to the given storage design; ListPartitionOraclev9i builds on
 * it.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;

/**
 * The v9i form of {@link PartitionOracle}.
 */
public class PartitionOraclev9i extends PartitionOracle {

	public PartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
