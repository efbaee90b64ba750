/*
 * getObjectType always returns JOB, overriding the stored type; DropJobStatement reports the same
 * name, so the class alone tells them apart.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateJobStatement extends AbstractCommonPlSqlStatement {
	public CreateJobStatement() {
	}

	public CreateJobStatement(AbstractOracleChange change) {
		super(change);
	}
	

	@Override
	public String getObjectType() {
		return "JOB";
	}
}
