/*
 * Declares a generator that accepts directory drop statements on Oracle only and fixes its action
 * to DROP for the common PL/SQL generator logic.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.DropDirectoryStatement;

public class DropDirectoryGenerator extends AbstractCommonPlSqlGenerator<DropDirectoryStatement> {

        public DropDirectoryGenerator() {
	}

	@Override
        public ACTIONS createOrDrop() {
		return ACTIONS.DROP;
	}


    @Override
    public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
        // The parameter has the broad base type, so this instanceof test is what limits the
        // generator to directory drops.
        return database instanceof OracleDatabase && statement instanceof DropDirectoryStatement;
    }

}
