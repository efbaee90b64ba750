package oracle.dbtools.crest.imports.metadata;

import java.util.List;

import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;

/**
 * A database object found by an import: its name, type and schema, whether it is selected for
 * the import, and the design object made for it.
 */
public class DBObject {

	private boolean selected;

	private String name;

	private String type;

	private String schema;

	private Object table;

	private String comments;

	/** The foreign keys a view's joins imply, which its import hands to the view; null for none. */
	public List<FKIndexAssociation> joins;

	public DBObject(boolean selected, String name) {
		this.selected = selected;
		this.name = name;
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
}
