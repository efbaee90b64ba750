/*
 * Creates an Oracle procedure. The object type is forced to PROCEDURE, and the change yields one
 * CreateProcedureStatement drawn from its own fields. createInverses supplies a
 * DropProcedureChange made from this change for rollback.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateProcedureStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOracleProcedure", 
	description = "Create oracle procedure", 
	priority = 1
)
public class CreateProcedureChange extends AbstractCommonPlSqlChange
{
	public CreateProcedureChange()
	{
		super();
		
        setObjectType("PROCEDURE");	
	}

	public CreateProcedureChange(AbstractOracleChange change)
	{
		// The type is set after the copy so that PROCEDURE replaces the copied value.
		super(change);
		
        setObjectType("PROCEDURE");
	}
        
       protected Change[] createInverses()
       {
               DropProcedureChange inverse  = new DropProcedureChange( this );
                
               return new Change[] {inverse};
       }

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreateProcedureStatement stmt = new CreateProcedureStatement( this );
		
		return new SqlStatement[] { stmt };
	}

	@Override
	public String getConfirmationMessage()
	{
		// With the name LOAD_DATA this gives "Procedure LOAD_DATA created".
		return MessageFormat.format( "Procedure {0} created", getObjectName() );
	}
}
