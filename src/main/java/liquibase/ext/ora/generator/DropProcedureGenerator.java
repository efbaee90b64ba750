/*
 * Declares a generator that accepts only procedure drop statements on Oracle and fixes its action
 * to DROP for the common PL/SQL base.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.DropProcedureStatement;

public class DropProcedureGenerator extends AbstractCommonPlSqlGenerator<DropProcedureStatement> {
    @Override
    public ACTIONS createOrDrop() {
        return ACTIONS.DROP;
    }

    @Override
    public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
        // The parameter has the broad base type, so this instanceof test is what limits the
        // generator to procedure drops.
        return database instanceof OracleDatabase && statement instanceof DropProcedureStatement;
    }

}
