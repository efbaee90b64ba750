package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * A hash partition, or hash subpartition, of a table (release 9i and later).
 */
public class HashPartitionOraclev9i extends PartitionOracle {

	private TableSpaceOracle iotOverflowTablespace;

	/**
	 * Serves for partitions and subpartitions alike. Nothing here tells the two apart.
	 */
	public HashPartitionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Null when no overflow tablespace has been given, since the field has no initial value.
	 */
	public TableSpaceOracle getIotOverflowTablespace() {
		return iotOverflowTablespace;
	}

}
