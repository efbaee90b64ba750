/*
 * Adds nothing to the 9i list of global index partitions; the constructor only hands the storage
 * design on. IndexHashPartitionOraclev10g refers to one of these.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionsListOraclev9i;

/**
 * The v10g form of {@link IndexGlobalPartitionsListOraclev9i}.
 */
public class IndexGlobalPartitionsListOraclev10g extends IndexGlobalPartitionsListOraclev9i {

	public IndexGlobalPartitionsListOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
