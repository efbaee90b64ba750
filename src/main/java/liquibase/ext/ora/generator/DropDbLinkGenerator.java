/*
 * Declares a generator that accepts only database-link drop statements on Oracle and always
 * reports the drop action to the shared PL/SQL generator.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.DropDbLinkStatement;

public class DropDbLinkGenerator extends AbstractCommonPlSqlGenerator<DropDbLinkStatement> {

        public DropDbLinkGenerator() {
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.DROP;
	}


	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// Returns false for any non-Oracle database or any other statement subclass, so this
		// generator is skipped there.
		return database instanceof OracleDatabase && statement instanceof DropDbLinkStatement;
	}

}
