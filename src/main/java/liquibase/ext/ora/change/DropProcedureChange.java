/*
 * Defines the dropOracleProcedure change, which sets object type PROCEDURE and emits one
 * DropProcedureStatement wrapping itself. Alone among the drop changes in this package, it
 * supplies an inverse: a CreateProcedureChange built from itself.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropProcedureStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop procedure change
 *
 */
@DatabaseChange(name = "dropOracleProcedure", description = "Drop oracle procedure", priority = 1)
public class DropProcedureChange extends AbstractCommonPlSqlChange {

    public DropProcedureChange() {
        setObjectType("PROCEDURE");
    }

    public DropProcedureChange(AbstractOracleChange change) {
        super(change);
        // After super(change), so PROCEDURE replaces any inherited object type.
        setObjectType("PROCEDURE");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		DropProcedureStatement statement = new DropProcedureStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		
		return MessageFormat.format("Procedure {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {		
	    // The inverse is constructed from this change rather than configured on its own.
	    return new Change[] { new CreateProcedureChange(this) };
	}

}
