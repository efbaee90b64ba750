/*
 * getObjectType always returns PACKAGE_BODY, overriding the copied type; DropPackageBodyStatement
 * returns the same string, so only the class separates the two.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreatePackageBodyStatement extends AbstractCommonPlSqlStatement {
	public CreatePackageBodyStatement() {
	}

	public CreatePackageBodyStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "PACKAGE_BODY";
	}

}
