/*
 * Defines the createOracleTrigger change, which marks itself as object type TRIGGER and emits a
 * single CreateTriggerStatement wrapping this change. It supplies DropTriggerChange as its
 * inverse, so rolling it back drops the trigger.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateTriggerStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of create trigger change
 *
 */
@DatabaseChange(name = "createOracleTrigger", description = "CREATE ORACLE TRIGGER", priority = 1)
public class CreateTriggerChange extends AbstractCommonPlSqlChange {

    public CreateTriggerChange() {
        setObjectType("TRIGGER");
    }

    public CreateTriggerChange(AbstractOracleChange change) {
        super(change);
        setObjectType("TRIGGER");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {

        CreateTriggerStatement stmt = new CreateTriggerStatement(this);
        return new SqlStatement[]{stmt};
    }

    @Override
    public String getConfirmationMessage() {
        // For an object name of AUDIT_TRG the message reads "Trigger AUDIT_TRG Created";
        // MessageFormat prints a null name as "null".
        return MessageFormat.format("Trigger {0} Created", getObjectName());
    }

    @Override
    protected Change[] createInverses() {
        DropTriggerChange inverse = new DropTriggerChange(this);

        return new Change[]{inverse};
    }
}
