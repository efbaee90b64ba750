/*
 * getObjectType always returns PROCEDURE regardless of the copied type; CreateProcedureStatement
 * returns the same string, so only the class separates the two.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropProcedureStatement extends AbstractCommonPlSqlStatement {
	public DropProcedureStatement() {
	}

	public DropProcedureStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "PROCEDURE";
	}

}
