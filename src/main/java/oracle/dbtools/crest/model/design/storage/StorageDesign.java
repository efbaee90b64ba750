package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.NameValidator;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v12cr2.StorageDesignOraclev12cR2;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.scheduling.ReservedWordsOracle;

/**
 * The physical (storage) model of a relational design for one database type: the storage of the
 * relational model's tables, views, columns, indexes and types (proxies kept under the ID of the
 * object they stand for) and the physical objects of its own.
 */
public class StorageDesign extends ModelObject implements NameValidator {

	/**
	 * An empty array for typed toArray calls.
	 */
	public static final StorageDesign[] PROTOTYPE_ARRAY = new StorageDesign[0];

	/** The longest name of an object before release 12.2 of the maker's database. */
	public static final int MAX_NAME_LENGTH = 30;

	private final RDBMSType rdbmsType;

	/**
	 * Keyed by the ID of the model object; a proxy shares its object's ID.
	 */
	private final Map<String, StorageObject> storageObjects = new HashMap<String, StorageObject>();

	private Design design;
	private RelationalDesign physicalDesign;
	private RDBMSSite rdbmsSite;
	private boolean open = false;
	private boolean loading = false;
	private boolean tempModel = false;
	/**
	 * True while syncKeys runs; keeps syncKeys from re-entering and getStorageObject from running
	 * syncIDs meanwhile.
	 */
	private boolean syncingKeys = false;

	private final UserSetOracle userSet = new UserSetOracle(this);
	private final RelationalObjectProxySet tableProxySet = new ProxySet(this);
	private final RelationalObjectProxySet tableViewProxySet = new ProxySet(this);
	private final RelationalObjectProxySet columnProxySet = new ProxySet(this);
	/**
	 * Index proxies come through getOrCreateProxy, so an index that already has a proxy in this
	 * design reuses it.
	 */
	private final IndexProxySet indexProxySet = new IndexProxySet(this) {
		@Override
		protected RelationalObjectProxy createProxy(DesignObject object) {
			return getStorageDesign().getOrCreateProxy(object);
		}
	};
	/**
	 * This runs during field initialisation, before a subclass's own fields are set, so an
	 * override must not rely on them.
	 */
	private final StructuredTypeProxySet structuredTypeProxySet = createStructuredTypeProxySet();
	private final CollectionTypeProxySet collectionTypeProxySet = new CollectionTypeProxySet(this);

	public StorageDesign(RDBMSType rdbmsType) {
		this.rdbmsType = rdbmsType;
	}

	/**
	 * @return a new storage design of the site's database type for the relational model; the
	 *         design of the newest release for a type not known
	 */
	public static StorageDesign createStorageDesign(RelationalDesign physicalDesign, RDBMSSite site, Design design) {
		StorageDesign sd;
		// A site without a type is built as TYPE_ORACLE_12; every type not listed below falls to
		// the same default.
		int type = site.getType() == null ? RDBMSTypeSet.TYPE_ORACLE_12 : site.getType().getType();
		switch (type) {
		case RDBMSTypeSet.TYPE_ORACLE_9:
			sd = new StorageDesignOraclev9i();
			break;
		case RDBMSTypeSet.TYPE_ORACLE_10:
			sd = new StorageDesignOraclev10g();
			break;
		case RDBMSTypeSet.TYPE_ORACLE_11:
			sd = new StorageDesignOraclev11g();
			break;
		case RDBMSTypeSet.TYPE_ORACLE_12R2:
		// Both releases share one storage design class.
		case RDBMSTypeSet.TYPE_ORACLE_20c:
			sd = new StorageDesignOraclev12cR2();
			break;
		default:
			sd = new StorageDesignOraclev12c();
		}
		// The design is set first so getDesign answers with it while setPhysicalDesign makes the
		// table and view proxies.
		sd.setDesign(design);
		sd.setPhysicalDesign(physicalDesign);
		sd.setRDBMSSite(site);
		// The site must not be null; its name becomes the design's name.
		sd.setName(site.getName());
		return sd;
	}

	/**
	 * @return the longest name of an object the database takes
	 */
	public int getMaxNameLength() {
		// Fixed at 30 here; a subclass may answer another length.
		return MAX_NAME_LENGTH;
	}

	public RDBMSType getRDBMSType() {
		return rdbmsType;
	}

	@Override
	public Design getDesign() {
		// An explicit design wins; otherwise the relational model's design is used.
		if (design == null && physicalDesign != null) {
			return physicalDesign.getDesign();
		}
		return design;
	}

	@Override
	public void setDesign(Design design) {
		this.design = design;
	}

	/**
	 * @return the relational model whose storage this is
	 */
	public RelationalDesign getPhysicalDesign() {
		return physicalDesign;
	}

	/**
	 * Makes this the storage of the relational model: its tables and views get their proxies now
	 * and when they are added later; a column's proxy is made when it is first asked for, the
	 * proxies of the indexes and keys when the design's sets are asked for (a key's kind is set
	 * after the key is added to its table).
	 */
	public void setPhysicalDesign(RelationalDesign physicalDesign) {
		this.physicalDesign = physicalDesign;
		// With null, no proxies are made and syncKeys does nothing.
		if (physicalDesign == null) {
			return;
		}
		// The listener keeps later additions and removals in step; toArray takes a snapshot, so
		// adding proxies cannot disturb the loop.
		physicalDesign.getTableSet().addSetListener(tableProxySet);
		for (Object table : physicalDesign.getTableSet().toArray()) {
			tableProxySet.add((DesignObject) table);
		}
		physicalDesign.getTableViewSet().addSetListener(tableViewProxySet);
		for (Object view : physicalDesign.getTableViewSet().toArray()) {
			tableViewProxySet.add((DesignObject) view);
		}
	}

	/**
	 * Gives every index and key of the relational model that has none a proxy, in the sets of
	 * its kind.
	 */
	protected void syncKeys() {
		if (syncingKeys || physicalDesign == null) {
			return;
		}
		syncingKeys = true;
		try {
			// IDs go first so the containsId checks below see current IDs; otherwise an object
			// whose ID changed would get a second proxy.
			syncIDs();
			for (Object table : physicalDesign.getTableSet().toArray()) {
				for (Object column : ((Table) table).getElementsCollection()) {
					// Elements that are not columns are skipped.
					if (column instanceof Column && !columnProxySet.containsId(((Column) column).getObjectID())) {
						columnProxySet.add((Column) column);
					}
				}
			}
			for (Object key : physicalDesign.getGlobalIndexSet().toArray()) {
				addKey((Index) key);
			}
		} finally {
			// Cleared in finally so a failure does not leave syncKeys disabled.
			syncingKeys = false;
		}
	}

	/**
	 * Keeps every proxy under the current ID of its object: an object's ID may change after its
	 * proxy was made (a design read from a file gets the IDs the file holds).
	 */
	private void syncIDs() {
		// Iterates a copy because the loop removes and puts entries in storageObjects.
		for (Map.Entry<String, StorageObject> entry : new ArrayList<Map.Entry<String, StorageObject>>(storageObjects.entrySet())) {
			// Unloaded proxies are skipped, so this never loads an object.
			if (entry.getValue() instanceof RelationalObjectProxy && ((RelationalObjectProxy) entry.getValue()).isLoaded()) {
				RelationalObjectProxy proxy = (RelationalObjectProxy) entry.getValue();
				String oldID = entry.getKey();
				String newID = proxy.getObject().getObjectID();
				// A proxy made under A1 whose object now has ID B7 moves to B7 here and in every
				// set's idMap.
				if (!oldID.equals(newID)) {
					storageObjects.remove(oldID);
					proxy.setObjectID(newID);
					storageObjects.put(newID, proxy);
					// A set not holding the old ID ignores the call.
					for (RelationalObjectProxySet set : getProxySets()) {
						set.updateProxyID(oldID, newID);
					}
				}
			}
		}
	}

	/**
	 * @return the sets of proxies of the design
	 */
	protected List<RelationalObjectProxySet> getProxySets() {
		List<RelationalObjectProxySet> sets = new ArrayList<RelationalObjectProxySet>();
		sets.add(tableProxySet);
		sets.add(tableViewProxySet);
		sets.add(columnProxySet);
		sets.add(indexProxySet);
		sets.add(structuredTypeProxySet);
		sets.add(collectionTypeProxySet);
		return sets;
	}

	/**
	 * Gives a key (an index, a primary, unique or foreign key) of the relational model a proxy in
	 * the sets of its kind: a plain (or foreign key's) index in the index set.
	 */
	protected void addKey(Index key) {
		// Primary and unique keys get no proxy here; a key already held is not added twice.
		if (!key.isPK() && !key.isUnique() && !indexProxySet.containsId(key.getObjectID())) {
			indexProxySet.add(key);
		}
	}

	/**
	 * @return the proxy that the design has for the object, made now if it has none
	 */
	public RelationalObjectProxy getOrCreateProxy(DesignObject object) {
		StorageObject proxy = storageObjects.get(object.getObjectID());
		// A storage object under the ID that is no proxy is not returned; a new proxy is made, and
		// the base proxy constructor registers it under the same ID.
		return proxy instanceof RelationalObjectProxy ? (RelationalObjectProxy) proxy : createProxyFor(object);
	}

	public RDBMSSite getRDBMSSite() {
		return rdbmsSite;
	}

	public void setRDBMSSite(RDBMSSite site) {
		this.rdbmsSite = site;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * @return whether the design is only made for a while (for a compare) and is not shown
	 */
	public boolean isTempModel() {
		return tempModel;
	}

	public void setTempModel(boolean tempModel) {
		this.tempModel = tempModel;
	}

	/**
	 * Keeps the storage object of the model object with that ID.
	 */
	public void putStorageObject(String id, StorageObject object) {
		storageObjects.put(id, object);
	}

	/**
	 * Keeps the storage object under its own ID (a proxy has the ID of the object it stands for).
	 */
	public void registerModelIDObject(ModelIDObject object) {
		if (object instanceof StorageObject) {
			// Other kinds of object are ignored; a second object with the same ID replaces the
			// first.
			storageObjects.put(object.getObjectID(), (StorageObject) object);
		}
	}

	/**
	 * @return the storage object of the model object with that ID, null for none
	 */
	public StorageObject getStorageObject(String id) {
		// Looks up directly, then again after syncing IDs (not during syncKeys), then makes a
		// column's proxy on demand.
		StorageObject object = id == null ? null : storageObjects.get(id);
		if (object == null && id != null && !syncingKeys) {
			syncIDs();
			object = storageObjects.get(id);
		}
		if (object == null && id != null && physicalDesign != null && getDesign() != null) {
			// a column of the relational model gets its proxy when it is first asked for
			Object designObject = getDesign().getDesignObject(id);
			// Only a column of this relational model gets a proxy here.
			if (designObject instanceof Column && ((Column) designObject).getDesignPart() == physicalDesign) {
				columnProxySet.add((Column) designObject);
				object = storageObjects.get(id);
			}
		}
		return object;
	}

	/**
	 * Forgets the storage object.
	 */
	public void unregisterModelIDObject(ModelIDObject object) {
		// Removes by value; an object kept under two IDs loses only one entry.
		storageObjects.values().remove(object);
	}

	public RelationalObjectProxySet getTableProxySet() {
		// Each of these getters syncs first, so a call can make proxies; the type set getters do
		// not.
		syncKeys();
		return tableProxySet;
	}

	public RelationalObjectProxySet getTableViewProxySet() {
		syncKeys();
		return tableViewProxySet;
	}

	public RelationalObjectProxySet getColumnProxySet() {
		syncKeys();
		return columnProxySet;
	}

	public IndexProxySet getIndexProxySet() {
		syncKeys();
		return indexProxySet;
	}

	protected StructuredTypeProxySet createStructuredTypeProxySet() {
		return new StructuredTypeProxySet(this);
	}

	public StructuredTypeProxySet getStructuredTypeProxySet() {
		return structuredTypeProxySet;
	}

	public CollectionTypeProxySet getCollectionTypeProxySet() {
		return collectionTypeProxySet;
	}

	/**
	 * @return the sets whose objects are stored on their own (tables, views, indexes)
	 */
	public List getStorableSetsList() {
		List list = new ArrayList();
		list.add(tableProxySet);
		list.add(tableViewProxySet);
		list.add(indexProxySet);
		return list;
	}

	/**
	 * @return the database users that implement the relational model's schemas
	 */
	public UserSetOracle getUserSchemaSet() {
		return userSet;
	}

	/**
	 * @return the name of the user that implements the schema, else the schema's own name
	 */
	public String getSchemaImplementationNane(SchemaObject schemaObject) {
		UserOracle user = userSet.getBySchemaObject(schemaObject);
		// With no user for the schema, the schema's own name is used.
		return user != null ? user.getName() : schemaObject.getName();
	}

	/**
	 * A name needs no quotes when it starts with a letter, holds only letters, digits, '_', '$'
	 * and '#', and is no reserved word.
	 */
	public boolean isValidName(String name) {
		// Null and empty names are not valid; Character.isLetter takes any Unicode letter.
		return name != null && !name.isEmpty() && Character.isLetter(name.charAt(0)) && !hasForbiddenCharsOracle(name)
				&& !ReservedWordsOracle.isReservedWord(name);
	}

	/**
	 * @return the name, in quotes when it is no valid plain name or quotes are asked for
	 */
	public String getFormatedName(String name) {
		if (name == null) {
			return "";
		}
		// A name already in quotes is returned as it is; the length check keeps a lone quote from
		// counting.
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			return name;
		}
		int dot = name.indexOf('.');
		// Only the first dot splits; the rest is formatted by recursion, so HR.my table gives
		// HR."my table". A leading or trailing dot keeps the name whole, and it is quoted.
		if (dot > 0 && dot < name.length() - 1) {
			// a qualified name (schema.object): each part is formatted on its own
			return getFormatedName(name.substring(0, dot)) + '.' + getFormatedName(name.substring(dot + 1));
		}
		return isValidName(name) ? name : '"' + name + '"';
	}

	/**
	 * @return the object's name formatted for DDL (a column of a structure with its parents)
	 */
	public String getFormatedName(ModelObject object) {
		if (object instanceof ContainedObject) {
			// A contained object formats itself, so it is checked before the plain proxy cases.
			return ((ContainedObject) object).getFormatedName(this, false);
		}
		if (object instanceof RelationalObjectProxy && ((RelationalObjectProxy) object).getObject() instanceof ContainedObject) {
			return ((ContainedObject) ((RelationalObjectProxy) object).getObject()).getFormatedName(this, false);
		}
		if (object instanceof RelationalObjectProxy && ((RelationalObjectProxy) object).getObject() != null) {
			DesignObject designObject = ((RelationalObjectProxy) object).getObject();
			// A name flagged as quoted is always quoted; otherwise it is quoted only when not
			// valid.
			return designObject.getNameHasQuotes() ? '"' + designObject.getName() + '"' : getFormatedName(designObject.getName());
		}
		if (object instanceof DesignObject && ((DesignObject) object).getNameHasQuotes()) {
			return '"' + object.getName() + '"';
		}
		if (object instanceof StorageObject && ((StorageObject) object).getNameHasQuotes()) {
			return '"' + object.getName() + '"';
		}
		return object == null ? "" : getFormatedName(object.getName());
	}

	/**
	 * @return the object's formatted name after the formatted name of the schema it belongs to,
	 *         if any: {@code HR.EMPLOYEES}
	 */
	public String getFormatedLongName(ModelIDObject object) {
		String name = getFormatedName(object);
		String schema = getSchemaName(object);
		// With no schema the plain name is answered.
		if (schema == null || schema.isEmpty()) {
			return name;
		}
		return getFormatedName(schema) + '.' + name;
	}

	/**
	 * @return the name of the object for DDL: with its schema when the design's settings include
	 *         schemas in DDL
	 */
	public String getFormatedLongNameDDL(ModelIDObject object) {
		Design design = getDesign();
		// With no design the schema is included.
		if (design != null && !design.getSettings().isIncludeSchemaInDDL()) {
			return getFormatedName(object);
		}
		return getFormatedLongName(object);
	}

	/**
	 * @return the names of the list (separated by commas) each formatted, separated by commas
	 */
	public String getFormattedNameList(String names) {
		List<String> list = new ArrayList<String>();
		// Empty parts are dropped: emp, , my col gives emp, "my col"; names must not be null.
		for (String name : names.split(",")) { //$NON-NLS-1$
			if (!name.trim().isEmpty()) {
				list.add(getFormatedName(name.trim()));
			}
		}
		return String.join(", ", list); //$NON-NLS-1$
	}

	/**
	 * @return the name, in quotes when it is no valid plain name
	 */
	public String getFormatedSimpleName(String name) {
		return getFormatedName(name);
	}

	/**
	 * @return the proxy of the design object in this storage design, null for none
	 */
	public RelationalObjectProxy getProxy(ModelIDObject object) {
		ModelIDObject proxy = object == null ? null : getStorageObject(object.getObjectID());
		return proxy instanceof RelationalObjectProxy ? (RelationalObjectProxy) proxy : null;
	}

	/**
	 * Opens the design: its objects take part in the model from now on.
	 */
	public void openStorageDesign() {
		setOpen(true);
		// Ending the load also lets proxy sets sort again.
		setLoading(false);
	}

	private String getSchemaName(ModelIDObject object) {
		if (object instanceof TableProxy) {
			// A table proxy answers its own schema name.
			return ((TableProxy) object).getSchemaImplementationName();
		}
		DesignObject designObject = object instanceof RelationalObjectProxy ? ((RelationalObjectProxy) object).getObject() : null;
		if (designObject == null && object instanceof DesignObject) {
			designObject = (DesignObject) object;
		}
		if (designObject instanceof KeyObject) {
			// an index or key is in the schema of its table
			designObject = ((KeyObject) designObject).getContainerWithKeyObject();
		}
		if (designObject instanceof ContainerObject) {
			SchemaObject schemaObject = ((ContainerObject) designObject).getSchemaObject();
			if (schemaObject != null) {
				// An open design names the implementing user, a closed one the schema.
				return isOpen() ? getSchemaImplementationNane(schemaObject) : schemaObject.getName();
			}
		}
		return null;
	}

	/**
	 * Stands for a storage design that could not be made; tells why.
	 */
	public static class NullStorageDesign extends StorageDesign {

		private final List<String> message = new ArrayList<String>();

		public NullStorageDesign(String name, RDBMSType rdbmsType) {
			super(rdbmsType);
			setName(name);
		}

		public List<String> getMessage() {
			return message;
		}
	}

	/**
	 * @return whether the name holds a character that a name without quotes cannot: one other
	 *         than a letter, a digit, '_', '$' or '#'
	 */
	public static boolean hasForbiddenCharsOracle(String name) {
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// isLetterOrDigit takes any Unicode letter or digit.
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return a new proxy for the relational object, of the kind that stores it in this design
	 */
	public RelationalObjectProxy createProxyFor(DesignObject object) {
		// The first matching kind wins; any other object gets a plain proxy.
		if (object instanceof Table) {
			return new TableProxy((Table) object, this);
		}
		if (object instanceof TableView) {
			return new TableViewProxy((TableView) object, this);
		}
		if (object instanceof Column) {
			return new ColumnProxy((Column) object, this);
		}
		if (object instanceof Index) {
			return new IndexProxy((Index) object, this);
		}
		if (object instanceof StructuredType) {
			return new StructuredTypeProxy((StructuredType) object, this);
		}
		if (object instanceof CollectionType) {
			return new CollectionTypeProxy((CollectionType) object, this);
		}
		return new RelationalObjectProxy(object, this);
	}

	/**
	 * A set of proxies that the design makes through {@link StorageDesign#createProxyFor}.
	 */
	protected static class ProxySet extends RelationalObjectProxySet {

		public ProxySet(StorageDesign storageDesign) {
			super(storageDesign);
		}

		@Override
		protected RelationalObjectProxy createProxy(DesignObject object) {
			return getStorageDesign().getOrCreateProxy(object);
		}
	}
}
