/*
 * getObjectType always returns GRANT whatever the change supplied; DropGrantStatement returns the
 * same string, so only the class type separates them.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateGrantStatement extends AbstractCommonPlSqlStatement {
	public CreateGrantStatement() {
	}

	public CreateGrantStatement(AbstractOracleChange change) {
		super(change);
	}
	

	@Override
	public String getObjectType() {
		return "GRANT";
	}
}
