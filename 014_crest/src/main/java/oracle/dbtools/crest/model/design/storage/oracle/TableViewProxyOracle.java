package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;

/**
 * The storage of a view in the maker's database.
 */
public class TableViewProxyOracle extends TableViewProxy {

	public TableViewProxyOracle(TableView object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public TableViewProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	private boolean checkOption = false;
	public boolean getCheckOption() {
		return checkOption;
	}
	public void setCheckOption(boolean checkOption) {
		this.checkOption = checkOption;
	}

	private String checkOptionName = "";
	public String getCheckOptionName() {
		return checkOptionName;
	}

	private boolean commentChanged = false;
	public boolean isCommentChanged() {
		return commentChanged;
	}

	private String definition = "";
	public String getDefinition() {
		return definition;
	}

	private String editioning = "";
	public String getEditioning() {
		return editioning;
	}
	public void setEditioning(String editioning) {
		this.editioning = editioning;
	}

	private String force = "";
	public String getForce() {
		return force;
	}

	private String oidAttributes = "";
	public String getOidAttributes() {
		return oidAttributes;
	}
	public void setOidAttributes(String oidAttributes) {
		this.oidAttributes = oidAttributes;
	}

	private String readOnly = "";
	public String getReadOnly() {
		return readOnly;
	}

	private TableViewProxy superView;
	public TableViewProxy getSuperView() {
		return superView;
	}

	private UserOracle user;
	public void setUser(UserOracle user) {
		this.user = user;
	}

	private String viewReadOnly = "";
	public void setViewReadOnly(String viewReadOnly) {
		this.viewReadOnly = viewReadOnly;
	}

	private String xmlSchemaElement = "";
	public String getXmlSchemaElement() {
		return xmlSchemaElement;
	}

	private String xmlSchemaUrl = "";
	public String getXmlSchemaUrl() {
		return xmlSchemaUrl;
	}
}
