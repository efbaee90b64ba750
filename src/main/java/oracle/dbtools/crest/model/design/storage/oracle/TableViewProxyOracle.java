/*
 * Holds the storage-side options of one view, such as check option, force, editioning, read-only
 * and XML schema settings, and works out the view's query from the model view on demand. String
 * options start empty and checkOption starts false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;

/**
 * The storage of a view in the maker's database.
 */
public class TableViewProxyOracle extends TableViewProxy {

	private boolean checkOption = false;
	private String checkOptionName = "";
	private boolean commentChanged = false;
	private String editioning = "";
	private String force = "";
	private String oidAttributes = "";
	private String readOnly = "";
	private TableViewProxy superView;
	private UserOracle user;
	private String viewReadOnly = "";
	private String xmlSchemaElement = "";
	private String xmlSchemaUrl = "";

	public TableViewProxyOracle(TableView object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public TableViewProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	public boolean getCheckOption() {
		return checkOption;
	}

	public void setCheckOption(boolean checkOption) {
		this.checkOption = checkOption;
	}

	public String getCheckOptionName() {
		return checkOptionName;
	}

	public boolean isCommentChanged() {
		return commentChanged;
	}

	/**
	 * @return the view's query: the SQL the user wrote for it, else the one made from its tables
	 *         and columns, else the query read from the database; "" for none
	 */
	public String getDefinition() {
		TableView view = getTableView();
		// A proxy with no model view yields "" instead of failing.
		if (view == null) {
			return ""; //$NON-NLS-1$
		}
		String sql = view.getUserDefinedSQL();
		// User SQL that is blank or only whitespace, such as "  ", counts as none, so the
		// generated query is tried next.
		if (sql == null || sql.trim().isEmpty()) {
			sql = view.generateSQL(getStorageDesign());
		}
		// The same blank test guards the last fallback: a generator that returns null or blank
		// leads to the stored select definition.
		if (sql == null || sql.trim().isEmpty()) {
			sql = view.getSelectDef();
		}
		// Only a null from that last source becomes ""; a blank string from it is returned as it
		// is.
		return sql == null ? "" : sql; //$NON-NLS-1$
	}

	public String getEditioning() {
		return editioning;
	}

	public void setEditioning(String editioning) {
		this.editioning = editioning;
	}

	public String getForce() {
		return force;
	}

	public String getOidAttributes() {
		return oidAttributes;
	}

	public void setOidAttributes(String oidAttributes) {
		this.oidAttributes = oidAttributes;
	}

	public String getReadOnly() {
		return readOnly;
	}

	public TableViewProxy getSuperView() {
		return superView;
	}

	public void setUser(UserOracle user) {
		this.user = user;
	}

	public void setViewReadOnly(String viewReadOnly) {
		this.viewReadOnly = viewReadOnly;
	}

	public String getXmlSchemaElement() {
		return xmlSchemaElement;
	}

	public String getXmlSchemaUrl() {
		return xmlSchemaUrl;
	}
}
