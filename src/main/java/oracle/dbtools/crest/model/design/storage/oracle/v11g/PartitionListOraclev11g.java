/*
 * Adds nothing to the v10g partition list; its constructor only passes the storage design to the
 * parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v11g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionListOraclev10g;

/**
 * The v11g form of {@link PartitionListOraclev10g}.
 */
public class PartitionListOraclev11g extends PartitionListOraclev10g {

	public PartitionListOraclev11g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
