package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;

/**
 * The v10g form of {@link AbstractStorageObjectOracle}.
 */
public class FailGroupOraclev10g extends AbstractStorageObjectOracle {

	public FailGroupOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private DiskGroupOraclev10g diskGroup;
	public DiskGroupOraclev10g getDiskGroup() {
		return diskGroup;
	}
}
