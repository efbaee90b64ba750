/*
 * Takes constraint statements on Oracle databases and reports them as a create action to the
 * shared PL/SQL generator base.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.CreateConstraintStatement;

public class CreateConstraintGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// Returns false for any other database or statement type, so such statements are left to
		// other generators.
		return database instanceof OracleDatabase && statement instanceof CreateConstraintStatement;
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.CREATE;
	}

}
