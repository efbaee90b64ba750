/*
 * getObjectType always returns PACKAGE_BODY, overriding the stored type;
 * CreatePackageBodyStatement returns the same string, so the class alone distinguishes them.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropPackageBodyStatement extends AbstractCommonPlSqlStatement {
	public DropPackageBodyStatement() {
	}

	public DropPackageBodyStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "PACKAGE_BODY";
	}

}
