/*
 * Holds the storage-side settings of one table-level constraint: the deferrable, initially, enable
 * and validate flags kept as strings, plus an exceptions table, while the constraint itself stays
 * in the model object given to the parent. The flags start as NO, YES and YES and initially starts
 * empty, so an untouched proxy reads as not deferrable, enabled and validated.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a table-level check constraint in the maker's database.
 */
public class TableCheckConstraintOracle extends RelationalObjectProxy {

	private TableProxyOracle exceptionsTable;
	private String initially = "";

	public TableCheckConstraintOracle(TableLevelConstraint object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public TableCheckConstraintOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	private String deferrable = "NO"; //$NON-NLS-1$
	public String getDeferrable() {
		return deferrable;
	}

	public void setDeferrable(String deferrable) {
		this.deferrable = deferrable;
	}

	private String enableValue = "YES"; //$NON-NLS-1$
	public String getEnable() {
		return enableValue;
	}

	public void setEnable(String enableValue) {
		this.enableValue = enableValue;
	}

	public TableProxyOracle getExceptionsTable() {
		return exceptionsTable;
	}

	public String getInitially() {
		return initially;
	}

	public void setInitially(String initially) {
		this.initially = initially;
	}

	/**
	 * @return the relational model's constraint whose storage this is
	 */
	public TableLevelConstraint getTableConstraint() {
		// The cast throws ClassCastException if the wrapped object is of another type, so call
		// this only on a proxy built over a TableLevelConstraint.
		return (TableLevelConstraint) getObject();
	}

	private String validate = "YES"; //$NON-NLS-1$
	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}
}
