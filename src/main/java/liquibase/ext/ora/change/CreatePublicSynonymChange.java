/*
 * Creates an Oracle public synonym. The object type is set to SYNONYM in both constructors, the
 * change emits a single CreatePublicSynonymStatement built from itself, and rollback goes through
 * a DropPublicSynonymChange copied from the same state.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreatePublicSynonymStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOraclePublicSynonym", 
	description = "Create oracle Publicsynonym", 
	priority = 1
)
public class CreatePublicSynonymChange extends AbstractCommonPlSqlChange
{
	public CreatePublicSynonymChange()
	{
		super();
               
        setObjectType("SYNONYM");
	}

	public CreatePublicSynonymChange(AbstractOracleChange change)
	{
		// Every field comes from the given change, and the type is then overwritten with SYNONYM.
		super(change);
       
        setObjectType("SYNONYM");
	}

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreatePublicSynonymStatement stmt = new CreatePublicSynonymStatement( this );
		return new SqlStatement[] { stmt };
	}
        
    @Override
	public String getConfirmationMessage()
	{
        // The object name fills {0}; with EMP the message is "Public Synonym EMP created".
        return MessageFormat.format( "Public Synonym {0} created", getObjectName() );
	}
        
    protected Change[] createInverses()
    {
            DropPublicSynonymChange inverse  = new DropPublicSynonymChange( this );
                
            return new Change[] {inverse};
    }
}
