/*
 * Takes database link statements on Oracle databases and reports them as a create action to the
 * shared PL/SQL generator base.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.CreateDbLinkStatement;

public class CreateDbLinkGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	
	
	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// Returns false unless the database is Oracle and the statement is a
		// CreateDbLinkStatement.
		return database instanceof OracleDatabase && statement instanceof CreateDbLinkStatement;
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.CREATE;
	}

}
