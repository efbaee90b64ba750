/*
 * Declares a generator that accepts only type-body drop statements on Oracle and reports the drop
 * action to the common PL/SQL base.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.DropTypeBodyStatement;

public class DropTypeBodyGenerator extends AbstractCommonPlSqlGenerator<DropTypeBodyStatement> {

        public DropTypeBodyGenerator() {
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.DROP;
	}


	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// Declines any other database or statement subclass, including type-spec drops, which have
		// their own generator.
		return database instanceof OracleDatabase && statement instanceof DropTypeBodyStatement;
	}

}
