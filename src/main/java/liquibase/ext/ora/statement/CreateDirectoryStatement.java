/*
 * getObjectType always returns DIRECTORY regardless of the copied type; DropDirectoryStatement
 * reports the same name, and the constructors only delegate upward.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateDirectoryStatement extends AbstractCommonPlSqlStatement {
	public CreateDirectoryStatement() {

	}

	public CreateDirectoryStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "DIRECTORY";
	}

}
