/*
 * getObjectType always returns PUBLIC_SYNONYM, overriding the copied type;
 * DropPublicSynonymStatement reports the same name, so only the class tells them apart.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreatePublicSynonymStatement extends AbstractCommonPlSqlStatement {
	public CreatePublicSynonymStatement() {
	}

	public CreatePublicSynonymStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "PUBLIC_SYNONYM";
	}

}
