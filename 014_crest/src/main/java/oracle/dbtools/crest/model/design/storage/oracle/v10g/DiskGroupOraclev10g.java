package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;

/**
 * The v10g form of {@link AbstractStorageObjectOracle}.
 */
public class DiskGroupOraclev10g extends AbstractStorageObjectOracle {

	public DiskGroupOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String redundancy = "";
	public String getRedundancy() {
		return redundancy;
	}
}
