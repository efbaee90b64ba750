/*
 * Adds nothing to the 9i list partition; the constructor only passes the storage design to the
 * parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListPartitionOraclev9i;

/**
 * The v10g form of {@link ListPartitionOraclev9i}.
 */
public class ListPartitionOraclev10g extends ListPartitionOraclev9i {

	public ListPartitionOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
