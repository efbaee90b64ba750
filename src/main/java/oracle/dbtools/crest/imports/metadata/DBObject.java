package oracle.dbtools.crest.imports.metadata;

import java.util.List;

import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * A database object found by an import: its name, type and schema, whether it is selected for
 * the import, and the design object made for it.
 */
public class DBObject {

	/** The status of an object whose name the design already holds for another object. */
	public static final int NAME_EXIST = 1;

	private boolean selected;

	private String name;

	private String type;

	private String schema;

	/**
	 * Typed Object because it holds whatever model object stampModelObject passed, so readers cast
	 * it.
	 */
	private Object table;

	private String comments;

	/** The foreign keys a view's joins imply, which its import hands to the view; null for none. */
	public List<FKIndexAssociation> joins;

	private TableProxy tableProxy;

	private String logTable;

	private String typeName;

	private String typeOwner;

	private String typeCode;

	private String superTypeOwner;

	private String superTypeName;

	/**
	 * Starts at 0, which means no mark.
	 */
	private int status;

	/**
	 * Starts false, so a new object counts as not yet read.
	 */
	private boolean processed;

	/** A table's kind in a data warehouse, for the table or view made for it. */
	public String dwhType;

	/** A materialized view's build mode (IMMEDIATE, DEFERRED, PREBUILT); null for a table. */
	public String buildMode;

	/**
	 * These flags all start false until an import sets them.
	 */
	public boolean isIOT;

	public boolean partitioned;

	public boolean isTemporary;

	public boolean hasLOBs;

	/**
	 * This form leaves type and schema null. getCountOfObjectsToProcess never counts such an
	 * object for any handler, and toString gives the name alone.
	 */
	public DBObject(boolean selected, String name) {
		this.selected = selected;
		this.name = name;
	}

	/** An object of a kind that no schema holds (a user, a role). */
	public DBObject(boolean selected, String name, String type) {
		this(selected, name);
		this.type = type;
	}

	public DBObject(boolean selected, String name, String type, String schema) {
		this(selected, name);
		this.type = type;
		this.schema = schema;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSchema() {
		return schema;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return the table or view made for this object, or null before it is made
	 */
	public Object getTable() {
		return table;
	}

	public void setTable(Object table) {
		this.table = table;
	}

	/**
	 * @return the object's comment in the database, null for none
	 */
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return the storage proxy of the table made for this object, or null before it is made
	 */
	public TableProxy getTableProxy() {
		return tableProxy;
	}

	public void setTableProxy(TableProxy tableProxy) {
		this.tableProxy = tableProxy;
	}

	/**
	 * @return the name of a materialized view log's table
	 */
	public String getLogTable() {
		return logTable;
	}

	public void setLogTable(String logTable) {
		this.logTable = logTable;
	}

	/**
	 * @return the name of the object type a table or view is made of, or of a type itself
	 */
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeOwner() {
		return typeOwner;
	}

	public void setTypeOwner(String typeOwner) {
		this.typeOwner = typeOwner;
	}

	/**
	 * @return the kind of that type (OBJECT, COLLECTION, XMLTYPE)
	 */
	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getSuperTypeOwner() {
		return superTypeOwner;
	}

	public void setSuperTypeOwner(String superTypeOwner) {
		this.superTypeOwner = superTypeOwner;
	}

	public String getSuperTypeName() {
		return superTypeName;
	}

	public void setSuperTypeName(String superTypeName) {
		this.superTypeName = superTypeName;
	}

	/**
	 * Marks the object: 0, or {@link #NAME_EXIST}.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return whether an import has read this object already
	 */
	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	/**
	 * @return the object's schema-qualified name, schema.name (the name alone for an object of no
	 *         schema)
	 */
	@Override
	public String toString() {
		// A null name is concatenated as the text "null" rather than failing.
		return schema == null ? name : schema + "." + name;
	}
}
