/*
 * getObjectType always returns FUNCTION, overriding the copied type; CreateFunctionStatement
 * reports the same name, so the class alone tells them apart.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropFunctionStatement extends AbstractCommonPlSqlStatement {
	public DropFunctionStatement() {
	}

	public DropFunctionStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "FUNCTION";
	}

}
