/*
 * Creates an Oracle job. Both constructors set the object type to JOB, execution yields one
 * CreateJobStatement over this change's fields, and rollback returns a DropJobChange built from
 * this object.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateJobStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOracleJob", 
	description = "CREATE ORACLE JOB", 
	priority = 1
)
public class CreateJobChange extends AbstractCommonPlSqlChange
{
	public CreateJobChange()
	{
		super();
               
        setObjectType("JOB");
	}

	public CreateJobChange(AbstractOracleChange change)
	{
		// Copies the given change first, so the JOB assignment after it overrides any type the
		// copy brought in.
		super(change);		
        setObjectType("JOB");
	}

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreateJobStatement stmt = new CreateJobStatement( this );
		return new SqlStatement[] { stmt };
	}
        
    @Override
	public String getConfirmationMessage()
	{
            return MessageFormat.format( "Job {0} Created", getObjectName() );
	}
        
    protected Change[] createInverses()
    {
            DropJobChange inverse  = new DropJobChange( this );                
            return new Change[] {inverse};
    }
}
