/*
 * getObjectType always returns CONSTRAINT regardless of the copied type; CreateConstraintStatement
 * returns the same string, so the class alone distinguishes them.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropConstraintStatement extends AbstractCommonPlSqlStatement {
	public DropConstraintStatement() {
	}

	public DropConstraintStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "CONSTRAINT";
	}

}
