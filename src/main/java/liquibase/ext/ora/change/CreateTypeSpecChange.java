/*
 * Defines the createOracleTypeSpec change, which tags itself TYPE_SPEC and generates exactly one
 * CreateTypeSpecStatement from its own state. It returns a DropTypeSpecChange as its inverse, so a
 * rollback removes the type spec.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateTypeSpecStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of create type spec change
 *
 */
@DatabaseChange(name = "createOracleTypeSpec", description = "Create oracle Type", priority = 1)
public class CreateTypeSpecChange extends AbstractCommonPlSqlChange {

    public CreateTypeSpecChange() {
        setObjectType("TYPE_SPEC");
    }

    public CreateTypeSpecChange(AbstractOracleChange change) {
        super(change);
        setObjectType("TYPE_SPEC");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {

        CreateTypeSpecStatement stmt = new CreateTypeSpecStatement(this);
        return new SqlStatement[]{stmt};
    }

    @Override
    public String getConfirmationMessage() {
        // An object name of ADDRESS_T gives "Type ADDRESS_T created"; the message does not say it
        // is the spec.
        return MessageFormat.format("Type {0} created", getObjectName());
    }

    @Override
    protected Change[] createInverses() {
        DropTypeSpecChange inverse = new DropTypeSpecChange(this);

        return new Change[]{inverse};
    }
}
