/*
 * Liquibase change registered as createOracleConstraint. It fixes the object type to CONSTRAINT
 * and emits a single CreateConstraintStatement built from its own fields. For rollback it supplies
 * a DropConstraintChange built from itself.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateConstraintStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOracleConstraint", 
	description = "Create oracle Constraint", 
	priority = 1
)
public class CreateConstraintChange extends AbstractCommonPlSqlChange
{
	public CreateConstraintChange()
	{
		super();
		
        setObjectType("CONSTRAINT");
	}

	public CreateConstraintChange(AbstractOracleChange change)
	{
		super(change);
	        setObjectType("CONSTRAINT");
	}

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreateConstraintStatement stmt = new CreateConstraintStatement( this );
		return new SqlStatement[] { stmt };
	}
        
        @Override
        public String getConfirmationMessage()
	{
            // MessageFormat puts the object name into {0}, so EMP_PK gives "Constraint EMP_PK
            // created"; a null name prints as null.
            return MessageFormat.format( "Constraint {0} created", getObjectName() );
	}
        
        protected Change[] createInverses()
        {
                DropConstraintChange inverse  = new DropConstraintChange( this ) ;
                return new Change[] {inverse};
        }
}
