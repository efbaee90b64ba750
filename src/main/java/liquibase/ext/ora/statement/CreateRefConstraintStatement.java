/*
 * getObjectType always returns REFCONSTRAINT whatever the change supplied;
 * DropRefConstraintStatement returns the same string, so the class alone distinguishes the two.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateRefConstraintStatement extends AbstractCommonPlSqlStatement {
	public CreateRefConstraintStatement() {
	}

	public CreateRefConstraintStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "REFCONSTRAINT";
	}

}
