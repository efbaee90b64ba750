package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;

/**
 * A fail group of a disk group of automatic storage management (release 10g and later).
 */
public class FailGroupOraclev10g extends AbstractStorageObjectOracle {

	/**
	 * The disk group this fail group belongs to, null until set; disks point to a fail group,
	 * which points here.
	 */
	private DiskGroupOraclev10g diskGroup;

	public FailGroupOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public DiskGroupOraclev10g getDiskGroup() {
		return diskGroup;
	}

	public void setDiskGroup(DiskGroupOraclev10g diskGroup) {
		this.diskGroup = diskGroup;
	}
}
