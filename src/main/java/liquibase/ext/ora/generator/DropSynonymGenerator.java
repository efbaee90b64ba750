/*
 * Declares a generator that accepts only synonym drop statements on Oracle and answers the base
 * class's create-or-drop query with DROP.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.DropSynonymStatement;

public class DropSynonymGenerator extends AbstractCommonPlSqlGenerator<DropSynonymStatement> {

        public DropSynonymGenerator() {
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.DROP;
	}


	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// Returns false for non-Oracle databases and for any other statement subclass, including
		// public-synonym drops.
		return database instanceof OracleDatabase && statement instanceof DropSynonymStatement;
	}

}
