/*
 * getObjectType always returns PROCEDURE, ignoring the stored type; DropProcedureStatement returns
 * the same string, and the constructors only delegate to the base.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateProcedureStatement extends AbstractCommonPlSqlStatement {
	public CreateProcedureStatement() {
	}

	public CreateProcedureStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "PROCEDURE";
	}

}
