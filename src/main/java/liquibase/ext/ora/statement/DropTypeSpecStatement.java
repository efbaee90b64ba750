/*
 * getObjectType always returns TYPE_SPEC, ignoring the stored type; CreateTypeSpecStatement
 * returns the same string, so only the class distinguishes the two.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropTypeSpecStatement extends AbstractCommonPlSqlStatement {
	public DropTypeSpecStatement() {
	}

	public DropTypeSpecStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "TYPE_SPEC";
	}

}
