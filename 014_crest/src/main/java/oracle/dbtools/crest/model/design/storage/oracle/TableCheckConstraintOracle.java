package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a table-level check constraint in the maker's database.
 */
public class TableCheckConstraintOracle extends RelationalObjectProxy {

	public TableCheckConstraintOracle(TableLevelConstraint object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public TableCheckConstraintOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	private String deferrable = "";
	public String getDeferrable() {
		return deferrable;
	}
	public void setDeferrable(String deferrable) {
		this.deferrable = deferrable;
	}

	private String enableValue = "";
	public String getEnable() {
		return enableValue;
	}
	public void setEnable(String enableValue) {
		this.enableValue = enableValue;
	}

	private String exceptionsTable = "";
	public String getExceptionsTable() {
		return exceptionsTable;
	}

	private String initially = "";
	public String getInitially() {
		return initially;
	}
	public void setInitially(String initially) {
		this.initially = initially;
	}

	private String tableConstraint = "";
	public String getTableConstraint() {
		return tableConstraint;
	}

	private String validate = "";
	public String getValidate() {
		return validate;
	}
	public void setValidate(String validate) {
		this.validate = validate;
	}
}
