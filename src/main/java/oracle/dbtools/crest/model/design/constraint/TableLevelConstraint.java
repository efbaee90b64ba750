package oracle.dbtools.crest.model.design.constraint;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.relational.Table;

/**
 * A check constraint on a table: its name and its condition.
 */
public class TableLevelConstraint extends DesignObject {

	private final Table table;

	/**
	 * This field never holds null: setText stores null as "".
	 */
	private String text = "";

	/**
	 * A new constraint goes into the DDL until this is turned off.
	 */
	private boolean generateInDDL = true;

	public TableLevelConstraint(DesignPart designPart, Table table) {
		super(designPart);
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * @return the constraint's condition
	 */
	public String getRule() {
		return text;
	}

	/**
	 * @return whether the DDL holds the constraint
	 */
	public boolean isGenerateInDDL() {
		return generateInDDL;
	}

	public void setGenerateInDDL(boolean generateInDDL) {
		this.generateInDDL = generateInDDL;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}
}
