/*
 * Creates an Oracle database link. The object type is fixed to DB_LINK, the change yields exactly
 * one CreateDbLinkStatement drawn from its own fields, and it rolls back through a
 * DropDbLinkChange built from this instance.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateDbLinkStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOracleDbLink", 
	description = "Create oracle database link", 
	priority = 1
)
public class CreateDbLinkChange extends AbstractCommonPlSqlChange
{
	public CreateDbLinkChange()
	{
		super();
               
        setObjectType("DB_LINK");
	}

	public CreateDbLinkChange(AbstractOracleChange change)
	{
		// The copied object type is replaced by DB_LINK, whatever the source change held.
		super(change);
        setObjectType("DB_LINK");
	}

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		// The statement reads only this change's state, so the Database argument does not affect
		// the output.
		CreateDbLinkStatement stmt = new CreateDbLinkStatement( this );
		return new SqlStatement[] { stmt };
	}
        
    @Override
	public String getConfirmationMessage()
	{
            return MessageFormat.format( "Database Link {0} created", getObjectName() );
	}
        
    protected Change[] createInverses()
    {
            DropDbLinkChange inverse  = new DropDbLinkChange( this ) ;            
            return new Change[] {inverse};
    }
}
