/*
 * Declares a generator that accepts only type-spec creation statements on Oracle and answers the
 * base class's create-or-drop query with CREATE.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.CreateTypeSpecStatement;

public class CreateTypeSpecGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

    @Override
    public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
        // Both tests must pass, so any other database or statement type is declined.
        return database instanceof OracleDatabase && statement instanceof CreateTypeSpecStatement;
    }

    @Override
    public ACTIONS createOrDrop() {
        return ACTIONS.CREATE;
    }

}
