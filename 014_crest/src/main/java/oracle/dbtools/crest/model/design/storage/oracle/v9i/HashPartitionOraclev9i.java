package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;

/**
 * The v9i form of {@link PartitionOracle}.
 */
public class HashPartitionOraclev9i extends PartitionOracle {

	public HashPartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private TableSpaceOracle iotOverflowTablespace;
	public TableSpaceOracle getIotOverflowTablespace() {
		return iotOverflowTablespace;
	}

	private StorageObjectCollection lobs = new StorageObjectCollection();
	public StorageObjectCollection getLobs() {
		return lobs;
	}

	private AbstractStorageObjectOracle subPartitionOf;
	public AbstractStorageObjectOracle getSubPartitionOf() {
		return subPartitionOf;
	}

	private TableSpaceOracle tableSpace;
	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}
}
