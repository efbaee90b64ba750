package oracle.dbtools.crest.swingui.editor.viewbuilder;

/**
 * A name that a view's query uses: a table or view (a container) with its schema, or one of its
 * columns, with the ID of the design object it stands for.
 */
public class SQLNameHelper implements Cloneable {

	private String id = "";
	private String schema;
	private String tableName;
	private boolean container;
	private boolean table;
	private boolean view;

	public SQLNameHelper() {
	}

	/**
	 * @param table whether the name is of a table
	 * @param view whether the name is of a view
	 */
	public SQLNameHelper(boolean table, boolean view) {
		this.table = table;
		this.view = view;
	}

	/**
	 * @return the ID of the design object of the name, "" when not known
	 */
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id == null ? "" : id;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return whether the name is of a table or view (not of a column)
	 */
	public boolean isContainer() {
		return container;
	}

	public void setContainer(boolean container) {
		this.container = container;
	}

	public boolean isTable() {
		return table;
	}

	public boolean isView() {
		return view;
	}

	@Override
	public SQLNameHelper clone() {
		try {
			return (SQLNameHelper) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
