/*
 * Creates an Oracle referential constraint. The type is fixed to REFCONSTRAINT, one
 * CreateRefConstraintStatement is built from this change, and a DropRefConstraintChange built from
 * it serves as rollback. Its priority of 99, against 1 for the other changes, makes Liquibase
 * choose it over lower-priority changes registered under the same name.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateRefConstraintStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOracleRefConstraint", 
	description = "Create oracle Ref Constraint", 
	priority = 99
)
public class CreateRefConstraintChange extends AbstractCommonPlSqlChange
{
	public CreateRefConstraintChange()
	{
		super();
               
        setObjectType("REFCONSTRAINT");
	}

	public CreateRefConstraintChange(AbstractOracleChange change)
	{
		// The copied type is replaced by REFCONSTRAINT once the other change's fields are in
		// place.
		super(change);
        setObjectType("REFCONSTRAINT");
	}

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreateRefConstraintStatement stmt = new CreateRefConstraintStatement( this );
		return new SqlStatement[] { stmt };
	}
        
    @Override
	public String getConfirmationMessage()
	{
        return MessageFormat.format( "Ref Constraint {0} created", getObjectName() );
	}
        
    protected Change[] createInverses()
    {
            DropRefConstraintChange inverse  = new DropRefConstraintChange( this );
                
            return new Change[] {inverse};
    }

}
