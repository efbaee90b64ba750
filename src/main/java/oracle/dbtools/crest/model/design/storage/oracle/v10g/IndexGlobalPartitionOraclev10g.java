/*
 * Adds nothing to the 9i global index partition; IndexGlobalPartitionSetOraclev10g.createElement
 * is what builds these.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionOraclev9i;

/**
 * The v10g form of {@link IndexGlobalPartitionOraclev9i}.
 */
public class IndexGlobalPartitionOraclev10g extends IndexGlobalPartitionOraclev9i {

	public IndexGlobalPartitionOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
