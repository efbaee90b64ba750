/*
 * Takes public synonym statements on Oracle databases and reports them as a create action to the
 * shared PL/SQL generator base.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.CreatePublicSynonymStatement;

public class CreatePublicSynonymGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// Returns false unless the database is Oracle and the statement is a
		// CreatePublicSynonymStatement.
		return database instanceof OracleDatabase && 
			   statement instanceof CreatePublicSynonymStatement;
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.CREATE;
	}

}
