/*
 * getObjectType always returns FUNCTION, ignoring the upper-cased stored type;
 * DropFunctionStatement reports the same name, leaving the class as the distinguishing trait.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateFunctionStatement extends AbstractCommonPlSqlStatement {
	public CreateFunctionStatement() {
	}

	public CreateFunctionStatement(AbstractOracleChange change) {
		super(change);
	}
	
	public String getObjectType() {
		return "FUNCTION";
	}

}
