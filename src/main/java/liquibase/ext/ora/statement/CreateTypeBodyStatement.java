/*
 * getObjectType always returns TYPE_BODY, overriding the stored type; DropTypeBodyStatement
 * reports the same name, so the class alone tells them apart.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateTypeBodyStatement extends AbstractCommonPlSqlStatement {
	public CreateTypeBodyStatement() {
	}

	public CreateTypeBodyStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "TYPE_BODY";
	}

}
