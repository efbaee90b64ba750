/*
 * Adds nothing to the 9i partition list; the constructor only passes the storage design to the
 * parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionListOraclev9i;

/**
 * The v10g form of {@link PartitionListOraclev9i}.
 */
public class PartitionListOraclev10g extends PartitionListOraclev9i {

	public PartitionListOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
