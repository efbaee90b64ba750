/*
 * Adds nothing to the v10g list partition; its constructor only passes the storage design to the
 * parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v11g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ListPartitionOraclev10g;

/**
 * The v11g form of {@link ListPartitionOraclev10g}.
 */
public class ListPartitionOraclev11g extends ListPartitionOraclev10g {

	public ListPartitionOraclev11g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
