/*
 * getObjectType always returns PUBLIC_SYNONYM, ignoring the stored type;
 * CreatePublicSynonymStatement reports the same name, so the class alone tells them apart.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropPublicSynonymStatement extends AbstractCommonPlSqlStatement {
	public DropPublicSynonymStatement() {
	}

	public DropPublicSynonymStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "PUBLIC_SYNONYM";
	}

}
