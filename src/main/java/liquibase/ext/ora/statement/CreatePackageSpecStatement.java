/*
 * getObjectType always returns PACKAGE_SPEC regardless of the change's type;
 * DropPackageSpecStatement reports the same name, so only the class distinguishes them.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreatePackageSpecStatement extends AbstractCommonPlSqlStatement {
	public CreatePackageSpecStatement() {
	}

	public CreatePackageSpecStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "PACKAGE_SPEC";
	}

}
