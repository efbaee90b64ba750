/*
 * getObjectType always returns CONSTRAINT whatever type was copied from the change; the
 * constructors only delegate to the base.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateConstraintStatement extends AbstractCommonPlSqlStatement {
	public CreateConstraintStatement() {
	}

	public CreateConstraintStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "CONSTRAINT";
	}

}
