/*
 * Defines the dropOracleConstraint change, which sets object type CONSTRAINT and converts itself
 * into one DropConstraintStatement. It reports the dropped constraint by name and offers no
 * inverse.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropConstraintStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop constraint change
 *
 */
@DatabaseChange(name = "dropOracleConstraint", description = "Drop oracle Constraint", priority = 1)
public class DropConstraintChange extends AbstractCommonPlSqlChange {

    public DropConstraintChange() {
        setObjectType("CONSTRAINT");
    }

    public DropConstraintChange(AbstractOracleChange change) {
        super(change);
        // Runs after super(change), so CONSTRAINT replaces any object type the copied change
        // carried.
        setObjectType("CONSTRAINT");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		DropConstraintStatement statement = new DropConstraintStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		
		// A constraint named PK_EMP yields "Constraint PK_EMP dropped".
		return MessageFormat.format("Constraint {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		// No inverse change is built for this drop.
		return null;
	}

}
