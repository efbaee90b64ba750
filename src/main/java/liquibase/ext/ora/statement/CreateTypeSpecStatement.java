/*
 * getObjectType always returns TYPE_SPEC whatever the change supplied; DropTypeSpecStatement
 * returns the same string, so only the class distinguishes the two.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateTypeSpecStatement extends AbstractCommonPlSqlStatement {
	public CreateTypeSpecStatement() {
	}

	public CreateTypeSpecStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "TYPE_SPEC";
	}

}
