/*
 * getObjectType always returns PACKAGE_SPEC whatever the change supplied;
 * CreatePackageSpecStatement reports the same name, so only the class tells them apart.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class DropPackageSpecStatement extends AbstractCommonPlSqlStatement {
	public DropPackageSpecStatement() {
	}

	public DropPackageSpecStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "PACKAGE_SPEC";
	}

}
