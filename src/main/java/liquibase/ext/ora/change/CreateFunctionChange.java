/*
 * Creates an Oracle function. The object type is pinned to FUNCTION. Execution produces one
 * CreateFunctionStatement built from this change, and rollback uses a DropFunctionChange
 * constructed from it.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateFunctionStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOracleFunction", 
	description = "Create oracle function", 
	priority = 1
)
public class CreateFunctionChange extends AbstractCommonPlSqlChange
{
	public CreateFunctionChange()
	{
		super();
		
        setObjectType("FUNCTION");
	}

	public CreateFunctionChange(AbstractOracleChange change)
	{
		super(change);
		
		setObjectType("FUNCTION");
	}

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreateFunctionStatement stmt = new CreateFunctionStatement( this );
		return new SqlStatement[] { stmt };
	}
        
        @Override
	public String getConfirmationMessage()
	{
            // With the name CALC_TAX this yields "Function CALC_TAX created".
            return MessageFormat.format( "Function {0} created", getObjectName() );
	}
        
       protected Change[] createInverses()
       {
           return new Change[] {new DropFunctionChange(this)};
       }
}
