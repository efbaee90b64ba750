/*
 * Defines the dropOracleTrigger change. It tags itself TRIGGER, turns itself into a single
 * DropTriggerStatement, and offers no inverse. CreateTriggerChange uses it as the inverse when
 * rolling back a created trigger.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropTriggerStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop trigger change
 *
 */
@DatabaseChange(name = "dropOracleTrigger", description = "Drop oracle trigger", priority = 1)
public class DropTriggerChange extends AbstractCommonPlSqlChange {

    public DropTriggerChange() {
        setObjectType("TRIGGER");
    }

    public DropTriggerChange(AbstractOracleChange change) {
        super(change);
        // Runs after super(change), so TRIGGER replaces any object type carried over.
        setObjectType("TRIGGER");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		 DropTriggerStatement statement = new DropTriggerStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		
		// Object name AUDIT_TRG gives "Trigger AUDIT_TRG dropped".
		return MessageFormat.format("Trigger {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
