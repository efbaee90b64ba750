/*
 * getObjectType always returns DB_LINK, overriding the stored type; DropDbLinkStatement returns
 * the same string, so only the class differs.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateDbLinkStatement extends AbstractCommonPlSqlStatement {

	public CreateDbLinkStatement() {

	}

	public CreateDbLinkStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "DB_LINK";
	}

}
