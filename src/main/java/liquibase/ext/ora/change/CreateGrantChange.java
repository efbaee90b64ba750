/*
 * Creates an Oracle grant. The object type is fixed to GRANT, and the statement builder receives
 * this change itself, so every field set from the changelog is available to it. Rollback goes
 * through a DropGrantChange built from the same instance.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateGrantStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOracleGrant", 
	description = "Create oracle grant", 
	priority = 1
)
public class CreateGrantChange extends AbstractCommonPlSqlChange
{
	public CreateGrantChange()
	{
		super();
               
        setObjectType("GRANT");
	}

	public CreateGrantChange(AbstractOracleChange change)
	{
		super(change);
        setObjectType("GRANT");
	}

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreateGrantStatement stmt = new CreateGrantStatement( this );
		return new SqlStatement[] { stmt };
	}
        
    @Override
	public String getConfirmationMessage()
	{
            // The object name fills {0}; with READ_ORDERS the message is "Grant READ_ORDERS
            // created".
            return MessageFormat.format( "Grant {0} created", getObjectName() );
	}
        
    protected Change[] createInverses()
    {
            DropGrantChange inverse  = new DropGrantChange( this );
                
            return new Change[] {inverse};
    }
}
