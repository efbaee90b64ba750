/*
 * getObjectType always returns TRIGGER, overriding the stored type; CreateTriggerStatement returns
 * the same string, so the class alone tells them apart.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropTriggerStatement extends AbstractCommonPlSqlStatement {
	public DropTriggerStatement() {
	}

	public DropTriggerStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "TRIGGER";
	}

}
