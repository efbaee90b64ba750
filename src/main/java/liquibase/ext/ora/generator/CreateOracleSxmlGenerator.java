/*
 * Takes SXML object statements on Oracle databases and reports them as a create action to the
 * shared SXML generator base.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.CreateOracleSxmlStatement;

public class CreateOracleSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

	@Override
	public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
	    // Returns false unless the database is Oracle and the statement is a
	    // CreateOracleSxmlStatement.
	    return database instanceof OracleDatabase && statement instanceof CreateOracleSxmlStatement;
	}

	@Override
	public ACTIONS createOrDrop() {
	 return ACTIONS.CREATE;
	}

	
}
