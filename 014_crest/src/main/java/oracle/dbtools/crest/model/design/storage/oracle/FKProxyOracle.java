package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a foreign key in the maker's database.
 */
public class FKProxyOracle extends RelationalObjectProxy {

	public FKProxyOracle(FKIndexAssociation object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public FKProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	private ColumnProxy[] columnProxies;
	public ColumnProxy[] getColumnProxies() {
		return columnProxies;
	}

	private String deferrable = "";
	public String getDeferrable() {
		return deferrable;
	}

	private String enableValue = "";
	public String getEnable() {
		return enableValue;
	}

	private String exceptionsTable = "";
	public String getExceptionsTable() {
		return exceptionsTable;
	}

	private FKContainer fKTable;
	public FKContainer getFKTable() {
		return fKTable;
	}

	private Index index;
	public Index getIndex() {
		return index;
	}

	private String initially = "";
	public String getInitially() {
		return initially;
	}

	private String rely = "";
	public String getRely() {
		return rely;
	}

	private FKContainer table;
	public FKContainer getTable() {
		return table;
	}

	private TableProxyOracle tableProxy;
	public TableProxyOracle getTableProxy() {
		return tableProxy;
	}

	private String validate = "";
	public String getValidate() {
		return validate;
	}
}
