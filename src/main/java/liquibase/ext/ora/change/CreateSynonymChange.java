/*
 * Defines the createOracleSynonym change. It tags itself with object type SYNONYM and turns itself
 * into one CreateSynonymStatement that reads its settings. It offers a DropSynonymChange built
 * from itself as the inverse, so rollback drops the synonym this change made.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateSynonymStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of create synonym change
 *
 */
@DatabaseChange(name = "createOracleSynonym", description = "Create oracle synonym", priority = 1)
public class CreateSynonymChange extends AbstractCommonPlSqlChange {

    public CreateSynonymChange() {
        setObjectType("SYNONYM");
    }

    public CreateSynonymChange(AbstractOracleChange change) {
        // The type is set after super(change), so SYNONYM replaces any object type taken from the
        // source change.
        super(change);
        setObjectType("SYNONYM");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {

        CreateSynonymStatement stmt = new CreateSynonymStatement(this);
        return new SqlStatement[]{stmt};
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Synonym {0} created", getObjectName());
    }

    @Override
    protected Change[] createInverses() {
        DropSynonymChange inverse = new DropSynonymChange(this);

        return new Change[]{inverse};
    }
}
