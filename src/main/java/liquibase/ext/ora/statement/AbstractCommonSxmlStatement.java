/*
 * Base for the SXML statement types; its constructors only delegate to AbstractOracleStatement.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public abstract class AbstractCommonSxmlStatement extends AbstractOracleStatement {
	public AbstractCommonSxmlStatement() {
	}

	public AbstractCommonSxmlStatement(AbstractOracleChange change) {
		super(change);
	}
}
