/*
 * getObjectType always returns TYPE_BODY regardless of the copied type; CreateTypeBodyStatement
 * reports the same name, so only the class separates them.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropTypeBodyStatement extends AbstractCommonPlSqlStatement {
	public DropTypeBodyStatement() {
	}

	public DropTypeBodyStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "TYPE_BODY";
	}

}
