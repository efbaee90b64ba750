package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A valid time dimension of a table: the period (between the values of a start and an end time
 * column) in which a row is valid.
 */
public class ValidTimeDimension extends DesignObject {

	/**
	 * Both columns start null, and the setters accept any column, null included.
	 */
	private Column startTimeColumn;

	private Column endTimeColumn;

	public ValidTimeDimension(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * May return null until a start column is set.
	 */
	public Column getStartTimeColumn() {
		return startTimeColumn;
	}

	public void setStartTimeColumn(Column column) {
		startTimeColumn = column;
	}

	public Column getEndTimeColumn() {
		return endTimeColumn;
	}

	public void setEndTimeColumn(Column column) {
		endTimeColumn = column;
	}
}
