/*
 * Declares a generator that accepts only package-body drop statements on Oracle and reports DROP
 * to the shared PL/SQL generator.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.DropPackageBodyStatement;

public class DropPackageBodyGenerator extends AbstractCommonPlSqlGenerator<DropPackageBodyStatement> {

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// The parameter has the base type, so this instanceof test is what limits the generator to
		// package-body drops.
		return database instanceof OracleDatabase && statement instanceof DropPackageBodyStatement;
	}

	@Override
	public ACTIONS createOrDrop() {
	  return ACTIONS.DROP;
        }

}
