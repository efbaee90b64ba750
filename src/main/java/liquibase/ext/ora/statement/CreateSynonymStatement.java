/*
 * getObjectType always returns SYNONYM, ignoring the upper-cased stored type; DropSynonymStatement
 * reports the same name, and the constructors only delegate upward.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateSynonymStatement extends AbstractCommonPlSqlStatement {
	public CreateSynonymStatement() {
	}

	public CreateSynonymStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "SYNONYM";
	}

}
