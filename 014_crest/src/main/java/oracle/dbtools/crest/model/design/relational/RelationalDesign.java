package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;

/**
 * A relational model of a design: its tables, schemas and foreign keys, and the storage design of
 * the database type it is made for.
 */
public class RelationalDesign extends DesignPart {

	private final TableSet tableSet = new TableSet();
	private final SchemaObjectSet schemaObjectSet = new SchemaObjectSet();
	private final StorageDesign storageDesign = new StorageDesignOraclev12c();
	private RelationalDesign relatedSyncModel;

	public RelationalDesign(Design design, String name) {
		super(design);
		setName(name);
	}

	public TableSet getTableSet() {
		return tableSet;
	}

	public SchemaObjectSet getSchemaObjectSet() {
		return schemaObjectSet;
	}

	public StorageDesign getStorageDesign() {
		return storageDesign;
	}

	public RDBMSType getSelectedRDBMSType() {
		return storageDesign.getRDBMSType();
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
		tableSet.add(table);
		return table;
	}
}
