/*
 * Base for the PL/SQL statement types; its constructors only delegate to AbstractOracleStatement.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public abstract class AbstractCommonPlSqlStatement extends AbstractOracleStatement {
	public AbstractCommonPlSqlStatement() {
	}

	public AbstractCommonPlSqlStatement(AbstractOracleChange change) {
		super(change);
	}
}
