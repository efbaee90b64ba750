/*
 * Declares a generator on the SXML base, not the PL/SQL one, that accepts only SXML drop
 * statements on Oracle and fixes the action to DROP.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.DropOracleSxmlStatement;

public class DropOracleSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

	@Override
	public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
	    // Both conditions are required; any other database or SXML statement subclass is declined.
	    return database instanceof OracleDatabase && statement instanceof DropOracleSxmlStatement;
	}


	@Override
	public ACTIONS createOrDrop() {
	      return ACTIONS.DROP;
        }

}
