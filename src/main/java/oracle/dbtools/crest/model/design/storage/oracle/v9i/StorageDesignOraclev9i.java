/*
 * Models the storage side of a v9i design: it turns relational tables, views, columns and keys
 * into v9i proxies and holds one set each of partitions, local index properties, hash-partition
 * LOB items, global index partitions and unique keys. Each set is built once when the design is
 * constructed, and its getter returns it. Unique keys reach the unique set through addKey, and
 * getUniqueSet runs syncKeys before it returns the set. getProxySets appends the unique set to the
 * superclass's proxy sets.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RDBMSTypeSet;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.LocalIndexProperties;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

/**
 * The storage design of release 9i of the maker's database, with its partitions and unique keys.
 */
public class StorageDesignOraclev9i extends StorageDesignOracle {

	/**
	 * The type that the public constructor passes up; subclasses use the protected constructor to
	 * pass their own.
	 */
	public static final RDBMSType RDBMS_TYPE = new RDBMSType("Oracle Database 9i", RDBMSTypeSet.TYPE_ORACLE_9);

	private final PartitionSetOracle partitionSet = new PartitionSetOracle(this);
	private final LocalIndexPropertiesSet localIndexPropertiesSet = new LocalIndexPropertiesSet(this);
	/**
	 * Built through an overridable factory so a subclass can supply its own set; such an override
	 * runs before the subclass's own fields are initialised.
	 */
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

	public LocalIndexPropertiesSet getLocalIndexPropertiesSet() {
		return localIndexPropertiesSet;
	}

	public HashPartitionLobItemSetOraclev9i getHashPartitionLobItemSet() {
		return hashPartitionLobItemSet;
	}

	public IndexGlobalPartitionSetOraclev9i getIndexGlobalPartitionSet() {
		return indexGlobalPartitionSet;
	}

	/**
	 * Runs syncKeys before every return; getProxySets reads the field directly and skips this
	 * step.
	 */
	public UniqueSetOraclev9i getUniqueSet() {
		syncKeys();
		return uniqueSet;
	}

	/**
	 * The order of the tests decides the proxy. An index that is both PK and unique gets
	 * PKProxyOraclev9i, one that is unique and FK gets UniqueOraclev9i, and any other object falls
	 * to the superclass.
	 */
	@Override
	public RelationalObjectProxy createProxyFor(DesignObject object) {
		if (object instanceof Table) {
			return new TableProxyOraclev9i((Table) object, this);
		}
		if (object instanceof TableView) {
			return new TableViewProxyOraclev9i((TableView) object, this);
		}
		if (object instanceof Column) {
			return new ColumnProxyOraclev9i((Column) object, this);
		}
		if (object instanceof Index && ((Index) object).isPK()) {
			return new PKProxyOraclev9i((Index) object, this);
		}
		if (object instanceof Index && ((Index) object).isUnique()) {
			return new UniqueOraclev9i((Index) object, this);
		}
		if (object instanceof Index && ((Index) object).isFK()) {
			return new FKProxyOraclev9i((Index) object, this);
		}
		return super.createProxyFor(object);
	}

	@Override
	protected List<RelationalObjectProxySet> getProxySets() {
		// Adds to the list the superclass returns, so that list must accept add.
		List<RelationalObjectProxySet> sets = super.getProxySets();
		sets.add(uniqueSet);
		return sets;
	}

	/**
	 * Unique keys get their proxies in the unique set.
	 */
	@Override
	protected void addKey(Index key) {
		// Only unique keys that are not primary keys and whose ID the set lacks are added; a
		// second key with the same ID is skipped. super.addKey runs for every key either way.
		if (key.isUnique() && !key.isPK() && !uniqueSet.containsId(key.getObjectID())) {
			uniqueSet.add(key);
		}
		super.addKey(key);
	}

	/**
	 * The properties of the partitions of locally partitioned indexes, each for one index and one
	 * partition of its table.
	 */
	public static class LocalIndexPropertiesSet extends ObjectSet {

		public LocalIndexPropertiesSet(StorageDesign storageDesign) {
			super(storageDesign, LocalIndexProperties.class, LocalIndexProperties::new);
		}

		/**
		 * @return the properties of the index for the partition, null when the table's
		 *         partition settings apply unchanged
		 */
		public LocalIndexProperties getLocalIndexPropertiesFor(StorageObject partition, StorageObject index) {
			// Scans every entry and compares partition and index by identity, not equals; the
			// first entry matching both is returned.
			for (Iterator it = iterator(); it.hasNext();) {
				LocalIndexProperties properties = (LocalIndexProperties) it.next();
				if (properties.getPartition() == partition && properties.getIndex() == index) {
					return properties;
				}
			}
			return null;
		}
	}
}
