/*
 * Defines the rollbackOraclePlSqlChange change, which wraps itself in one
 * RollbackOraclePlSqlStatement and has no inverse of its own. Unlike the PL/SQL create and drop
 * changes shown here, it sets no object type in either constructor, and its message names the
 * source type instead.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "rollbackOraclePlSqlChange", description = "Rollback PlSql Object", priority = 1)
public class RollbackOraclePlSqlChange extends AbstractCommonPlSqlChange {

    public RollbackOraclePlSqlChange() {
    }

    public RollbackOraclePlSqlChange(AbstractOracleChange change) {
        super(change);
    }

    @Override
    protected Change[] createInverses() {
        return null;
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        RollbackOraclePlSqlStatement stmt = new RollbackOraclePlSqlStatement(this);
        return new SqlStatement[]{stmt};
    }

    @Override
    public String getConfirmationMessage() {
        // Source type PROCEDURE and object name P1 give "Rollback completed successfully for
        // PROCEDURE P1".
        return MessageFormat.format("Rollback completed successfully for {0} {1}", getSourceType(), getObjectName());
    }
}
