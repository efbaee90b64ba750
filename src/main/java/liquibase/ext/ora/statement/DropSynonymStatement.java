/*
 * getObjectType always returns SYNONYM whatever the change supplied; CreateSynonymStatement
 * reports the same name, so only the class distinguishes them.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropSynonymStatement extends AbstractCommonPlSqlStatement {
	public DropSynonymStatement() {
	}

	public DropSynonymStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "SYNONYM";
	}

}
