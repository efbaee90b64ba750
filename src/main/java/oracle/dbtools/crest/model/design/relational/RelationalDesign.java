package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.DBConnectionStamp;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObjectCollection;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.GlobalKeyObjectSet;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageDesignFactory;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;

/**
 * A relational model of a design: its tables, views, schemas and foreign keys, and the storage
 * design of the database type it is made for.
 */
public class RelationalDesign extends DesignPart {

	/**
	 * The keys and indexes of all the model's tables, kept in step with the tables and their keys.
	 */
	public static class GlobalIndexSet extends GlobalKeyObjectSet {

		private static final Index[] PROTO_ARRAY = new Index[0];

		public GlobalIndexSet(TableSet tables) {
			super(tables);
		}

		@Override
		public Object[] getProtoTypeArray() {
			return PROTO_ARRAY;
		}

		/**
		 * @return the key or index of that name of a table of that schema, null for none
		 */
		public Index getBySchemaAndName(String schema, String name) {
			for (Object key : elements) {
				KeyObject index = (KeyObject) key;
				// Keys of no table or view are skipped. The cast assumes every element is an
				// Index.
				if (index.getName().equals(name) && index.getContainerWithKeyObject() != null
						&& index.getContainerWithKeyObject().getSchema().equals(schema)) {
					return (Index) index;
				}
			}
			return null;
		}
	}

	private final TableSet tableSet = new TableSet();
	private final TableViewSet tableViewSet = new TableViewSet(this);
	private final FKIndexAssociationSet fkIndexAssociationSet = new FKIndexAssociationSet();
	private final DesignObjectCollection indexOnlyPlaceHolderSet = new DesignObjectCollection();
	private final List<TypeSubstitution> typeSubstitutionSet = new ArrayList<TypeSubstitution>();
	private final SchemaObjectSet schemaObjectSet = new SchemaObjectSet(this);
	/**
	 * Must come after tableSet. Field initializers run in order, so an earlier one would pass
	 * null.
	 */
	private final GlobalIndexSet globalIndexSet = new GlobalIndexSet(tableSet);
	private StorageDesignFactory storageDesignFactory;
	private RDBMSSite selectedSite;
	private final List<DBConnectionStamp> importConnectionStamps = new ArrayList<DBConnectionStamp>();
	private int importConnectionStampIndex = -1;
	private RelationalDesign relatedSyncModel;

	public RelationalDesign(Design design, String name) {
		super(design);
		setName(name);
		// Ties the global index set to this model, since it is made without one.
		globalIndexSet.setDesignPart(this);
	}

	public GlobalIndexSet getGlobalIndexSet() {
		return globalIndexSet;
	}

	/**
	 * @return the factory of the model's storage designs, one for each site
	 */
	public StorageDesignFactory getStorageDesignFactory() {
		// Made on first use rather than in the constructor.
		if (storageDesignFactory == null) {
			storageDesignFactory = new StorageDesignFactory(this);
		}
		return storageDesignFactory;
	}

	/**
	 * @return the model's storage design for the site, made on first asking
	 */
	public StorageDesign getStorageDesign(RDBMSSite site) {
		return getStorageDesignFactory().getStorageDesign(site);
	}

	/**
	 * @return the model's tables and views by their long names (schema.name, or the name for one
	 *         without a schema)
	 */
	public Map<String, FKContainer> getContainersMap() {
		Map<String, FKContainer> map = new HashMap<String, FKContainer>();
		// Tables go in first, so a view with the same long name replaces the table in the map.
		List<Object> containers = new ArrayList<Object>(tableSet.getElementsList());
		containers.addAll(tableViewSet.getElementsList());
		for (Object object : containers) {
			FKContainer container = (FKContainer) object;
			String schema = container.getSchema();
			// Example: schema HR and name EMP give HR.EMP; an empty schema gives EMP. getSchema is
			// expected never to be null.
			map.put(schema.isEmpty() ? container.getName() : schema + "." + container.getName(), container);
		}
		return map;
	}

	/**
	 * @return the primary or unique key of the view of that schema and name whose columns have
	 *         those names, in order; null for none
	 */
	public ViewIndex getViewIndexByMatchingColumns(String schema, String viewName, List<String> columnNames) {
		for (Object object : tableViewSet.getElementsList()) {
			TableView view = (TableView) object;
			if (!view.getName().equals(viewName) || !view.getSchema().equals(schema)) {
				continue;
			}
			for (KeyObject key : view.getKeys()) {
				if (!key.isPK() && !key.isUnique()) {
					continue;
				}
				List<String> names = new ArrayList<String>();
				for (Object column : key.getElementsCollection()) {
					names.add(((ContainedObject) column).getName());
				}
				// Names are compared in order, so a key on (A, B) does not match the list (B, A).
				if (names.equals(columnNames)) {
					return (ViewIndex) key;
				}
			}
		}
		return null;
	}

	/**
	 * @return a new foreign key of the model, not yet added to a table
	 */
	public FKIndexAssociation createForeignKey() {
		// This is put in no set here. Table.addFKAssociation is what also places a key in
		// fkIndexAssociationSet.
		return new FKIndexAssociation(this, null);
	}

	/**
	 * @return a new type substitution of the model, among its type substitutions
	 */
	public TypeSubstitution createTypeSubstitution() {
		TypeSubstitution substitution = new TypeSubstitution(this);
		typeSubstitutionSet.add(substitution);
		return substitution;
	}

	/**
	 * @return the connections the model was imported through
	 */
	public List<DBConnectionStamp> getImportConnectionStamps() {
		// The list itself is returned, so adding to it changes the model.
		return importConnectionStamps;
	}

	public DBConnectionStamp getImportConnectionStamp(int index) {
		// A position outside the list, -1 included, throws IndexOutOfBoundsException.
		return importConnectionStamps.get(index);
	}

	/**
	 * @return the position of the connection of the last import, -1 for none
	 */
	public int getImportConnectionStampIndex() {
		return importConnectionStampIndex;
	}

	public void setImportConnectionStampIndex(int index) {
		importConnectionStampIndex = index;
	}

	public TableSet getTableSet() {
		return tableSet;
	}

	public TableViewSet getTableViewSet() {
		return tableViewSet;
	}

	public FKIndexAssociationSet getFKIndexAssociationSet() {
		return fkIndexAssociationSet;
	}

	/**
	 * @return the placeholders of the indexes that are no key (shown in a node of their own)
	 */
	public DesignObjectCollection getIndexOnlyPlaceHolderSet() {
		return indexOnlyPlaceHolderSet;
	}

	/**
	 * @return the type substitutions of the model's tables
	 */
	public List<TypeSubstitution> getTypeSubstitutionSet() {
		return typeSubstitutionSet;
	}

	public SchemaObjectSet getSchemaObjectSet() {
		return schemaObjectSet;
	}

	/**
	 * @return the storage design of the model's selected site (the maker's database, release 12c,
	 *         unless another site is selected)
	 */
	public StorageDesign getStorageDesign() {
		return getStorageDesign(getSelectedRDBMSSite());
	}

	@Override
	public void setSelectedRDBMSSite(RDBMSSite site) {
		super.setSelectedRDBMSSite(site);
		// Kept here as well as in the superclass because getSelectedRDBMSType reads this field.
		selectedSite = site;
	}

	@Override
	public RDBMSType getSelectedRDBMSType() {
		// With no site selected, the Oracle 12c type is used.
		return selectedSite != null ? selectedSite.getType() : StorageDesignOraclev12c.RDBMS_TYPE;
	}

	/**
	 * @return the model that this one is kept in step with, null for none
	 */
	public RelationalDesign getRelatedSyncModel() {
		return relatedSyncModel;
	}

	public void setRelatedSyncModel(RelationalDesign model) {
		relatedSyncModel = model;
	}

	/**
	 * @return a new table of this model, in its table set
	 */
	public Table createTable() {
		Table table = new Table(this);
		// Unlike createForeignKey, the new object goes into its set at once.
		tableSet.add(table);
		return table;
	}
}
