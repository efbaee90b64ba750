package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;

/**
 * A disk group of automatic storage management (release 10g and later).
 */
public class DiskGroupOraclev10g extends AbstractStorageObjectOracle {

	/**
	 * Starts at NORMAL rather than empty, so a new disk group has a redundancy level; the setter
	 * accepts any string.
	 */
	private String redundancy = "NORMAL"; //$NON-NLS-1$

	public DiskGroupOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public String getRedundancy() {
		return redundancy;
	}

	public void setRedundancy(String redundancy) {
		this.redundancy = redundancy;
	}
}
