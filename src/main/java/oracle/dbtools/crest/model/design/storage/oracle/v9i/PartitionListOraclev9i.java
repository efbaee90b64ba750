/*
 * Makes a v9i partition list that belongs to the given storage design by passing the design to the
 * superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListOracle;

/**
 * The v9i form of {@link PartitionListOracle}.
 */
public class PartitionListOraclev9i extends PartitionListOracle {

	public PartitionListOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
