/*
 * getObjectType always returns SCRIPT whatever type the change set; otherwise it matches its
 * PL/SQL base, with constructors that only delegate upward.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class RunOracleScriptStatement extends AbstractCommonPlSqlStatement {
	public RunOracleScriptStatement() {
	}

	
	public RunOracleScriptStatement(AbstractOracleChange change) {
		super(change);
	}
	
	@Override
	public String getObjectType() {
		return "SCRIPT";
	}

	
}
