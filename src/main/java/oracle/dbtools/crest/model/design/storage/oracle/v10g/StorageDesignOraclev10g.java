/*
 * Models storage for release 10g. It extends the 9i design with sets for disk groups, fail groups
 * and disks, and with sets for index hash partitions and their LOB items, all created along with
 * the design. Factory overrides make the inherited hash partition LOB item set and global index
 * partition set produce 10g element types. createProxyFor maps tables, views, columns and indexes
 * to 10g proxies and leaves every other kind to the 9i design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RDBMSTypeSet;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemSetOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionSetOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;

/**
 * The storage design of release 10g of the maker's database, with its automatic storage
 * management (disk groups, fail groups, disks) and hash partitions of indexes.
 */
public class StorageDesignOraclev10g extends StorageDesignOraclev9i {

	/**
	 * The name and type code that the no-argument constructor hands up; subclasses pass their own
	 * through the protected constructor.
	 */
	public static final RDBMSType RDBMS_TYPE = new RDBMSType("Oracle Database 10g", RDBMSTypeSet.TYPE_ORACLE_10);

	/**
	 * Each of these three sets is given its element class and that class's constructor taking this
	 * design. The links between disks, fail groups and disk groups are held on the elements, not
	 * in the sets.
	 */
	private final ObjectSet diskGroupSet = new ObjectSet(this, DiskGroupOraclev10g.class, DiskGroupOraclev10g::new);
	private final ObjectSet failGroupSet = new ObjectSet(this, FailGroupOraclev10g.class, FailGroupOraclev10g::new);
	private final ObjectSet asmDiskSet = new ObjectSet(this, ASMDiskOraclev10g.class, ASMDiskOraclev10g::new);
	private final IndexHashPartitionSetOraclev10g indexHashPartitionSet = new IndexHashPartitionSetOraclev10g(this);
	private final IndexHashPartitionLobItemSetOraclev10g indexHashPartitionLobItemSet = new IndexHashPartitionLobItemSetOraclev10g(this);

	public StorageDesignOraclev10g() {
		super(RDBMS_TYPE);
	}

	protected StorageDesignOraclev10g(RDBMSType rdbmsType) {
		super(rdbmsType);
	}

	/**
	 * Overrides the 9i factory so the hash partition LOB item set makes v10g items.
	 */
	@Override
	protected HashPartitionLobItemSetOraclev9i createHashPartitionLobItemSet() {
		return new HashPartitionLobItemSetOraclev10g(this);
	}

	/**
	 * Overrides the 9i factory so the global index partition set makes v10g partitions.
	 */
	@Override
	protected IndexGlobalPartitionSetOraclev9i createIndexGlobalPartitionSet() {
		return new IndexGlobalPartitionSetOraclev10g(this);
	}

	public ObjectSet getDiskGroupSet() {
		return diskGroupSet;
	}

	public ObjectSet getFailGroupSet() {
		return failGroupSet;
	}

	public ObjectSet getASMDiskSet() {
		return asmDiskSet;
	}

	public IndexHashPartitionSetOraclev10g getIndexHashPartitionSet() {
		return indexHashPartitionSet;
	}

	public IndexHashPartitionLobItemSetOraclev10g getIndexHashPartitionLobItemSet() {
		return indexHashPartitionLobItemSet;
	}

	/**
	 * For indexes the order of tests decides the type. PK is checked first, then unique, then FK,
	 * so an index flagged both primary and unique gets a PK proxy, and a unique foreign key index
	 * gets a Unique proxy.
	 */
	@Override
	public RelationalObjectProxy createProxyFor(DesignObject object) {
		if (object instanceof Table) {
			return new TableProxyOraclev10g((Table) object, this);
		}
		if (object instanceof TableView) {
			return new TableViewProxyOraclev10g((TableView) object, this);
		}
		if (object instanceof Column) {
			return new ColumnProxyOraclev10g((Column) object, this);
		}
		if (object instanceof Index && ((Index) object).isPK()) {
			return new PKProxyOraclev10g((Index) object, this);
		}
		if (object instanceof Index && ((Index) object).isUnique()) {
			return new UniqueOraclev10g((Index) object, this);
		}
		if (object instanceof Index && ((Index) object).isFK()) {
			return new FKProxyOraclev10g((Index) object, this);
		}
		if (object instanceof Index) {
			return new IndexProxyOraclev10g((Index) object, this);
		}
		// Any object that no branch above matches goes to the 9i mapping.
		return super.createProxyFor(object);
	}
}
