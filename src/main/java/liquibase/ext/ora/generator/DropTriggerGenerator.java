/*
 * Declares a generator that accepts trigger drop statements on Oracle only and fixes the action to
 * DROP for the shared PL/SQL generator.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.DropTriggerStatement;

public class DropTriggerGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.DROP;
	}


    @Override
    public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
        // The class is typed on the broad base statement, so this instanceof test alone narrows it
        // to trigger drops.
        return database instanceof OracleDatabase && statement instanceof DropTriggerStatement;
    }

}
