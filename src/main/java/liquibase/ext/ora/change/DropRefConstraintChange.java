/*
 * Defines the dropOracleRefConstraint change. It sets object type REFCONSTRAINT, which differs
 * from the CONSTRAINT type of DropConstraintChange, wraps itself in one
 * DropRefConstraintStatement, and supplies no inverse.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropRefConstraintStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop ref constraint change
 *
 */
@DatabaseChange(name = "dropOracleRefConstraint", description = "Drop oracle Ref Constraint", priority = 1)
public class DropRefConstraintChange extends AbstractCommonPlSqlChange {

    public DropRefConstraintChange() {
        setObjectType("REFCONSTRAINT");
    }

    public DropRefConstraintChange(AbstractOracleChange change) {
        super(change);
        // Set after super(change), so REFCONSTRAINT overrides whatever object type the source
        // change had.
        setObjectType("REFCONSTRAINT");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
    	
    	DropRefConstraintStatement statement = new DropRefConstraintStatement(this);
        return new SqlStatement[] { statement };
    }

    @Override
    public String getConfirmationMessage() {
        // Object name FK_DEPT yields "Ref Constraint FK_DEPT dropped".
        return MessageFormat.format("Ref Constraint {0} dropped", getObjectName());
    }
    
    @Override
	protected Change[] createInverses() {
		// No inverse change is built for this drop.
		return null;
	}
}
