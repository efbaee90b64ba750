/*
 * Defines the createOracleTypeBody change. It sets object type TYPE_BODY and hands itself to a
 * single CreateTypeBodyStatement for SQL generation. It names a DropTypeBodyChange built from
 * itself as the inverse for rollback.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateTypeBodyStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of create type body change
 *
 */
@DatabaseChange(name = "createOracleTypeBody", description = "Create oracle Type Body", priority = 1)
public class CreateTypeBodyChange extends AbstractCommonPlSqlChange {

    public CreateTypeBodyChange() {
        setObjectType("TYPE_BODY");
    }

    public CreateTypeBodyChange(AbstractOracleChange change) {
        super(change);
        setObjectType("TYPE_BODY");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {

        CreateTypeBodyStatement stmt = new CreateTypeBodyStatement(this);
        return new SqlStatement[]{stmt};
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Type Body {0} created", getObjectName());
    }

    @Override
    protected Change[] createInverses() {
        // The inverse is built from this change rather than configured separately;
        // DropTypeBodyChange's constructor sets its type to TYPE_BODY as well.
        DropTypeBodyChange inverse = new DropTypeBodyChange(this);

        return new Change[]{inverse};
    }
}
