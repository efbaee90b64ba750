/*
 * Adds nothing to the v10g partition; the single constructor just hands the storage design on.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v11g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionOraclev10g;

/**
 * The v11g form of {@link PartitionOraclev10g}.
 */
public class PartitionOraclev11g extends PartitionOraclev10g {

	public PartitionOraclev11g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
