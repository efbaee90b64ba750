package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;

/**
 * The storage of a column of a relational model, held by the proxy of its table.
 */
public class ColumnProxy extends RelationalObjectProxy {

	/**
	 * Stays null until setTableProxyW is called.
	 */
	private TableProxy tableProxy;

	public ColumnProxy(Column column, StorageDesign storageDesign) {
		super(column, storageDesign);
	}

	public ColumnProxy(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	public Column getColumn() {
		return (Column) getObject();
	}

	/**
	 * @return the proxy of the column's table, null before a table proxy takes the column
	 */
	public TableProxy getTableProxyR() {
		return tableProxy;
	}

	/**
	 * A plain setter. It does not register this column with the table proxy.
	 */
	public void setTableProxyW(TableProxy tableProxy) {
		this.tableProxy = tableProxy;
	}

	/**
	 * Starts false and changes only through the setter.
	 */
	private boolean commentInRDBMSChanged = false;

	/**
	 * @return whether the column's comment was changed in this storage design
	 */
	public boolean isCommentInRDBMSChanged() {
		return commentInRDBMSChanged;
	}

	public void setCommentInRDBMSChanged(boolean commentInRDBMSChanged) {
		this.commentInRDBMSChanged = commentInRDBMSChanged;
	}
}
