/*
 * Extends the generic storage design with the physical objects of the maker's database, each kept
 * in its own set, held in a final field and reached through a getter. Most kinds use the nested
 * ObjectSet, which takes an element class for its prototype array and a factory for new elements.
 * Permissions, roles, hash partitions and directories have dedicated set classes. Model objects
 * get proxies from createProxyFor; primary and foreign keys are also kept in two extra proxy sets
 * that addKey fills and getProxySets appends to the base list. getObjectByID resolves IDs, and the
 * name formatters use it to turn ID lists into names.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxySet;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.BitmapJoinIndexOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ClusterOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.DimensionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SequenceOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SynonymOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableSpaceOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TriggerOraclev10g;

/**
 * The storage design of the maker's database: besides the storage of the model's objects (tables,
 * views, columns, indexes, keys), its physical objects of their own: users, roles, tablespaces,
 * directories, sequences, synonyms, clusters, dimensions, stored code, privileges, partitions.
 */
public class StorageDesignOracle extends StorageDesign {

	/** The roles that every database has. */
	private static final String[] SEEDED_ROLES = { "CONNECT", "RESOURCE", "DBA", "SELECT_CATALOG_ROLE",
			"EXECUTE_CATALOG_ROLE", "DELETE_CATALOG_ROLE", "EXP_FULL_DATABASE", "IMP_FULL_DATABASE", "PUBLIC" };

	/**
	 * All sets are final and built during construction, so each getter returns the same set for
	 * the life of the design.
	 */
	private final DirectorySetOracle directorySet = new DirectorySetOracle(this);
	/**
	 * Both key sets are plain ProxySet instances; only addKey decides which key lands in which.
	 */
	private final RelationalObjectProxySet pkProxySet = new ProxySet(this);
	private final RelationalObjectProxySet fkProxySet = new ProxySet(this);

	private final PermissionsSetOracle permissionsSet = new PermissionsSetOracle(this);
	private final HashPartitionSetOracle hashPartitionSet = new HashPartitionSetOracle(this);
	private final RoleSetOracle roleSet = new RoleSetOracle(this);

	/**
	 * The factories for these sets make the v10g classes, so their elements are v10g objects
	 * whatever RDBMSType the design was built with.
	 */
	private final ObjectSet bitmapJoinIndexSet = new ObjectSet(this, BitmapJoinIndexOraclev10g.class, BitmapJoinIndexOraclev10g::new);
	private final ObjectSet clusterSet = new ObjectSet(this, ClusterOraclev10g.class, ClusterOraclev10g::new);
	private final ObjectSet clusterColumnSet = new ObjectSet(this, ClusterColumnOracle.class, ClusterColumnOracle::new);
	/**
	 * A null factory makes this set unable to create elements: createElement returns null and
	 * canCreateElement returns false. externalTableSet is the other such set.
	 */
	private final ObjectSet clusterIndexSet = new ObjectSet(this, ClusterIndexOracle.class, null);
	private final ObjectSet dimensionSet = new ObjectSet(this, DimensionOraclev10g.class, DimensionOraclev10g::new);
	private final ObjectSet dimensionAttributeSet = new ObjectSet(this, DimensionAttributeOracle.class, DimensionAttributeOracle::new);
	private final ObjectSet hierarchySet = new ObjectSet(this, HierarchyOracle.class, HierarchyOracle::new);
	private final ObjectSet levelSet = new ObjectSet(this, LevelOracle.class, LevelOracle::new);
	private final ObjectSet externalTableSet = new ObjectSet(this, ExternalTableOracle.class, null);
	/**
	 * Function, package and procedure constructors take an ID and a name, so the lambdas pass a
	 * null ID and an empty name; createElement then sets the ID.
	 */
	private final ObjectSet functionSet = new ObjectSet(this, FunctionOracle.class, sd -> new FunctionOracle(sd, null, "")); //$NON-NLS-1$
	private final ObjectSet packageSet = new ObjectSet(this, PackageOracle.class, sd -> new PackageOracle(sd, null, "")); //$NON-NLS-1$
	private final ObjectSet storedProcedureSet = new ObjectSet(this, StoredProcedureOracle.class, sd -> new StoredProcedureOracle(sd, null, "")); //$NON-NLS-1$
	private final ObjectSet materializedViewLogSet = new ObjectSet(this, MaterializedViewLogOracle.class, MaterializedViewLogOracle::new);
	private final ObjectSet quotaItemSet = new ObjectSet(this, QuotaItemOracle.class, QuotaItemOracle::new);
	private final ObjectSet sequenceSet = new ObjectSet(this, SequenceOraclev10g.class, SequenceOraclev10g::new);
	private final ObjectSet synonymSet = new ObjectSet(this, SynonymOracle.class, SynonymOraclev10g::new);
	private final ObjectSet tableSpaceSet = new ObjectSet(this, TableSpaceOraclev10g.class, TableSpaceOraclev10g::new);
	private final ObjectSet temporaryTablespaceSet = new ObjectSet(this, TemporaryTablespaceOracle.class, TemporaryTablespaceOracle::new);
	private final ObjectSet triggerSet = new ObjectSet(this, TriggerOraclev10g.class, TriggerOraclev10g::new);
	private final ObjectSet snapshotSet = new ObjectSet(this, SnapshotOracle.class, SnapshotOracle::new);

	public StorageDesignOracle(RDBMSType rdbmsType) {
		super(rdbmsType);
	}

	/**
	 * The checks run in order and the first match wins. An Index that is both a PK and unique gets
	 * a PKProxyOracle, and one that is unique and also an FK gets a UniqueOracle. Only an index
	 * that is none of PK, unique or FK falls to the plain IndexProxyOracle. Objects of no listed
	 * kind go to the superclass.
	 */
	@Override
	public RelationalObjectProxy createProxyFor(DesignObject object) {
		if (object instanceof Table) {
			return new TableProxyOracle((Table) object, this);
		}
		if (object instanceof TableView) {
			return new TableViewProxyOracle((TableView) object, this);
		}
		if (object instanceof Column) {
			return new ColumnProxyOracle((Column) object, this);
		}
		if (object instanceof Index && ((Index) object).isPK()) {
			return new PKProxyOracle((Index) object, this);
		}
		if (object instanceof Index && ((Index) object).isUnique()) {
			return new UniqueOracle((Index) object, this);
		}
		if (object instanceof Index && ((Index) object).isFK()) {
			return new FKProxyOracle((Index) object, this);
		}
		if (object instanceof Index) {
			return new IndexProxyOracle((Index) object, this);
		}
		if (object instanceof StructuredType) {
			return new StructuredTypeProxyOracle((StructuredType) object, this);
		}
		if (object instanceof TableLevelConstraint) {
			return new TableCheckConstraintOracle((TableLevelConstraint) object, this);
		}
		if (object instanceof CollectionType) {
			return new CollectionTypeProxyOracle((CollectionType) object, this);
		}
		return super.createProxyFor(object);
	}

	@Override
	protected StructuredTypeProxySet createStructuredTypeProxySet() {
		return new StructuredTypeProxySetOracle(this);
	}

	/**
	 * Adds the two key sets to the list the superclass built, PK set first, so that list has to be
	 * modifiable.
	 */
	@Override
	protected List<RelationalObjectProxySet> getProxySets() {
		List<RelationalObjectProxySet> sets = super.getProxySets();
		sets.add(pkProxySet);
		sets.add(fkProxySet);
		return sets;
	}

	/**
	 * Primary keys get their proxies in the PK set, foreign keys in the FK set.
	 */
	@Override
	protected void addKey(Index key) {
		// The PK branch takes precedence, and a key whose ID is already in its set is not added
		// again. super.addKey runs for every key either way. Example: a PK index with ID X, not an
		// FK, added twice goes into pkProxySet once and reaches super.addKey twice.
		if (key.isPK() && !pkProxySet.containsId(key.getObjectID())) {
			pkProxySet.add(key);
		} else if (key.isFK() && !fkProxySet.containsId(key.getObjectID())) {
			fkProxySet.add(key);
		}
		super.addKey(key);
	}

	public DirectorySetOracle getDirectorySet() {
		return directorySet;
	}

	/**
	 * @return the proxies of the primary keys' indexes
	 */
	public RelationalObjectProxySet getPKProxySet() {
		// syncKeys runs on each call before the set is handed out, so callers get the set as it
		// stands after that call rather than only what addKey stored.
		syncKeys();
		return pkProxySet;
	}

	/**
	 * @return the proxies of the foreign keys
	 */
	public RelationalObjectProxySet getFKProxySet() {
		syncKeys();
		return fkProxySet;
	}

	public UserSetOracle getUserSet() {
		// Returns the base class's user schema set, so both getters return the same set.
		return getUserSchemaSet();
	}

	/**
	 * @return a new user of the design, in its user set
	 */
	public UserOracle createUserOracle() {
		return getUserSet().createUser();
	}

	/**
	 * @return a new materialized view log of the design, in its set
	 */
	public MaterializedViewLogOracle createMaterializedViewLogOracle() {
		// The element is created with a null ID. The cast holds because this set's factory makes
		// MaterializedViewLogOracle.
		return (MaterializedViewLogOracle) materializedViewLogSet.createElement(null);
	}

	/**
	 * @return whether the role is one that every database has
	 */
	public boolean isSeededRole(String name) {
		// Matching ignores case, so "dba" counts as seeded. A null name matches no entry and gives
		// false.
		for (String role : SEEDED_ROLES) {
			if (role.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the formatted names of the columns whose IDs the text lists (separated by commas or
	 *         spaces), separated by commas; an ID of no column is left out
	 */
	public String getFormatedColumnNamesFromIDs(String ids) {
		return getFormatedNamesFromIDs(ids);
	}

	/**
	 * @return as {@link #getFormatedColumnNamesFromIDs(String)}, for columns without logging
	 */
	public String getFormatedColumnNamesNoLogFromIDs(String ids) {
		return getFormatedNamesFromIDs(ids);
	}

	/**
	 * @return the formatted names of the tablespaces whose IDs the text lists, separated by commas
	 */
	public String getFormatedTablespaceNamesFromIDs(String ids) {
		return getFormatedNamesFromIDs(ids);
	}

	/**
	 * Splits on runs of commas and whitespace, resolves each token through getObjectByID and joins
	 * the formatted names with ", ". A leading separator yields an empty first token, which is
	 * skipped, as is any ID that resolves to nothing. Example: " C1, C2  C9" with C9 unknown gives
	 * getFormatedName(C1) + ", " + getFormatedName(C2). Any kind of object that resolves is named,
	 * whichever of the three public methods was called.
	 */
	private String getFormatedNamesFromIDs(String ids) {
		// Null gives an empty string rather than an exception.
		if (ids == null) {
			return ""; //$NON-NLS-1$
		}
		List<String> names = new ArrayList<String>();
		for (String id : ids.split("[,\\s]+")) { //$NON-NLS-1$
			ModelIDObject object = id.isEmpty() ? null : getObjectByID(id);
			if (object != null) {
				names.add(getFormatedName(object));
			}
		}
		return String.join(", ", names); //$NON-NLS-1$
	}

	/**
	 * @return the object of the design with that ID: a proxy or a physical object of a set
	 */
	public ModelIDObject getObjectByID(String id) {
		// Looks in three tiers and stops at the first hit. It tries the base class's storage
		// objects, then tablespaces, temporary tablespaces and levels in that order, then the
		// logical design. The middle tier searches only those three sets.
		ModelIDObject object = getStorageObject(id);
		if (object == null) {
			for (StorageObjectSet set : new StorageObjectSet[] { tableSpaceSet, temporaryTablespaceSet, levelSet }) {
				object = set.getObjectByID(id);
				if (object != null) {
					break;
				}
			}
		}
		// Without a design, a miss ends here and null is returned.
		if (object == null && getDesign() != null) {
			object = getDesign().getDesignObject(id);
		}
		return object;
	}

	public PermissionsSetOracle getPermissionsSet() {
		return permissionsSet;
	}

	public HashPartitionSetOracle getHashPartitionSet() {
		return hashPartitionSet;
	}

	public RoleSetOracle getRoleSet() {
		return roleSet;
	}

	public ObjectSet getBitmapJoinIndexSet() {
		return bitmapJoinIndexSet;
	}

	public ObjectSet getClusterSet() {
		return clusterSet;
	}

	public ObjectSet getClusterColumnSet() {
		return clusterColumnSet;
	}

	public ObjectSet getClusterIndexSet() {
		return clusterIndexSet;
	}

	public ObjectSet getDimensionSet() {
		return dimensionSet;
	}

	public ObjectSet getDimensionAttributeSet() {
		return dimensionAttributeSet;
	}

	public ObjectSet getHierarchySet() {
		return hierarchySet;
	}

	public ObjectSet getLevelSet() {
		return levelSet;
	}

	public ObjectSet getExternalTableSet() {
		return externalTableSet;
	}

	public ObjectSet getFunctionSet() {
		return functionSet;
	}

	public ObjectSet getPackageSet() {
		return packageSet;
	}

	public ObjectSet getStoredProcedureSet() {
		return storedProcedureSet;
	}

	public ObjectSet getMaterializedViewLogSet() {
		return materializedViewLogSet;
	}

	public ObjectSet getQuotaItemSet() {
		return quotaItemSet;
	}

	public ObjectSet getSequenceSet() {
		return sequenceSet;
	}

	public ObjectSet getSynonymSet() {
		return synonymSet;
	}

	public ObjectSet getTableSpaceSet() {
		return tableSpaceSet;
	}

	public ObjectSet getTemporaryTablespaceSet() {
		return temporaryTablespaceSet;
	}

	public ObjectSet getTriggerSet() {
		return triggerSet;
	}

	public ObjectSet getSnapshotSet() {
		return snapshotSet;
	}

	/**
	 * A set of the design's physical objects of one kind, made by a factory (none for a kind that
	 * is only read, not made, here).
	 */
	public static class ObjectSet extends StorageObjectSet {

		/**
		 * Used only to build the typed empty array; nothing checks it against what the factory
		 * makes.
		 */
		private final Class<?> kind;

		private final Function<StorageDesign, StorageObject> factory;

		/**
		 * factory may be null; createElement and canCreateElement both branch on that.
		 */
		public ObjectSet(StorageDesign storageDesign, Class<?> kind, Function<StorageDesign, StorageObject> factory) {
			super(storageDesign);
			this.kind = kind;
			this.factory = factory;
		}

		@Override
		public ModelIDObject createElement(String id) {
			// No factory means this kind cannot be made here, so null is returned and nothing is
			// added.
			if (factory == null) {
				return null;
			}
			// The new object gets the ID, this set as parent and set membership, in the same order
			// as the dedicated set classes.
			StorageObject element = factory.apply(getStorageDesign());
			element.setObjectID(id);
			element.setParent(this);
			add(element);
			return element;
		}

		@Override
		public boolean canCreateElement() {
			return factory != null;
		}

		@Override
		public Object[] getProtoTypeArray() {
			// Reflection builds a zero-length array of the kind class, for example
			// TableSpaceOraclev10g[0] for tableSpaceSet, so the array carries that component type.
			return (Object[]) java.lang.reflect.Array.newInstance(kind, 0);
		}

		/**
		 * The typed create methods exist on every ObjectSet but only suit the set whose factory
		 * makes that type. Calling createDimension on the sequence set throws ClassCastException;
		 * on a set without a factory it returns null.
		 */
		public DimensionOracle createDimension() {
			return (DimensionOracle) createElement(null);
		}

		public DimensionAttributeOracle createDimensionAttribute() {
			return (DimensionAttributeOracle) createElement(null);
		}

		public HierarchyOracle createHierarchy() {
			return (HierarchyOracle) createElement(null);
		}

		public LevelOracle createLevel() {
			return (LevelOracle) createElement(null);
		}

		public QuotaItemOracle createQuotaItem() {
			return (QuotaItemOracle) createElement(null);
		}

		public SequenceOracle createSequence() {
			return (SequenceOracle) createElement(null);
		}

		public TriggerOracle createTrigger() {
			return (TriggerOracle) createElement(null);
		}
	}
}
