/*
 * getObjectType always returns DIRECTORY whatever the change supplied; CreateDirectoryStatement
 * returns the same string, so only the class separates the two.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropDirectoryStatement extends AbstractCommonPlSqlStatement {
	public DropDirectoryStatement() {

	}

	public DropDirectoryStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "DIRECTORY";
	}

}
