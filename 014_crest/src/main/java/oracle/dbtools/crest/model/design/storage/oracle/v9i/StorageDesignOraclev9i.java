package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RDBMSTypeSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.oracle.LocalIndexProperties;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

/**
 * The storage design of release 9i of the maker's database, with its partitions and unique keys.
 */
public class StorageDesignOraclev9i extends StorageDesignOracle {

	public static final RDBMSType RDBMS_TYPE = new RDBMSType("Oracle Database 9i", RDBMSTypeSet.TYPE_ORACLE_9);

	private final PartitionSetOracle partitionSet = new PartitionSetOracle(this);
	private final ObjectSet localIndexPropertiesSet = new ObjectSet(this, LocalIndexProperties.class, LocalIndexProperties::new);
	private final HashPartitionLobItemSetOraclev9i hashPartitionLobItemSet = createHashPartitionLobItemSet();
	private final IndexGlobalPartitionSetOraclev9i indexGlobalPartitionSet = createIndexGlobalPartitionSet();
	private final UniqueSetOraclev9i uniqueSet = new UniqueSetOraclev9i(this);

	public StorageDesignOraclev9i() {
		super(RDBMS_TYPE);
	}

	protected StorageDesignOraclev9i(RDBMSType rdbmsType) {
		super(rdbmsType);
	}

	protected HashPartitionLobItemSetOraclev9i createHashPartitionLobItemSet() {
		return new HashPartitionLobItemSetOraclev9i(this);
	}

	protected IndexGlobalPartitionSetOraclev9i createIndexGlobalPartitionSet() {
		return new IndexGlobalPartitionSetOraclev9i(this);
	}

	public PartitionSetOracle getPartitionSet() {
		return partitionSet;
	}

	public ObjectSet getLocalIndexPropertiesSet() {
		return localIndexPropertiesSet;
	}

	public HashPartitionLobItemSetOraclev9i getHashPartitionLobItemSet() {
		return hashPartitionLobItemSet;
	}

	public IndexGlobalPartitionSetOraclev9i getIndexGlobalPartitionSet() {
		return indexGlobalPartitionSet;
	}

	public UniqueSetOraclev9i getUniqueSet() {
		return uniqueSet;
	}
}
