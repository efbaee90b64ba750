/*
 * Adds nothing to the 9i partition; the single constructor just hands the storage design on.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionOraclev9i;

/**
 * The v10g form of {@link PartitionOraclev9i}.
 */
public class PartitionOraclev10g extends PartitionOraclev9i {

	public PartitionOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
