/*
 * Creates an Oracle directory object. Both constructors force the object type to DIRECTORY.
 * generateStatements wraps this change in a single CreateDirectoryStatement, and createInverses
 * returns a DropDirectoryChange made from the same state.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateDirectoryStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOracleDirectory", 
	description = "Create oracle diretory", 
	priority = 1
)
public class CreateDirectoryChange extends AbstractCommonPlSqlChange
{
    public CreateDirectoryChange(AbstractOracleChange change)
    {
        // The state is copied first and the type set after it, so DIRECTORY always wins over the
        // copied type.
        super(change);
        setObjectType("DIRECTORY");
    }

    protected Change[] createInverses()
    {
		return new Change[] {new DropDirectoryChange(this) };
    }
    
	public CreateDirectoryChange()
	{
		super();
		
        setObjectType("DIRECTORY");
	}

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreateDirectoryStatement stmt = new CreateDirectoryStatement( this );
		
		return new SqlStatement[] { stmt };
	}

	@Override
	public String getConfirmationMessage()
	{
		return MessageFormat.format( "Directory {0} created", getObjectName() );
	}
}
