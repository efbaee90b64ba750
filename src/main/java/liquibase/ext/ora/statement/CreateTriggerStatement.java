/*
 * getObjectType always returns TRIGGER regardless of the copied type; DropTriggerStatement returns
 * the same string, so only the class separates them.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateTriggerStatement extends AbstractCommonPlSqlStatement {
	public CreateTriggerStatement() {
	}

	public CreateTriggerStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "TRIGGER";
	}

}
