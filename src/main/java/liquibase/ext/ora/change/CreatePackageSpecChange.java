/*
 * Creates an Oracle package specification. Both constructors set the type to PACKAGE_SPEC. The
 * change emits one CreatePackageSpecStatement that reads this instance's fields, and it undoes
 * itself through a DropPackageSpecChange built from the same instance.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreatePackageSpecStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOraclePackageSpec", 
	description = "Create oracle Package Spec", 
	priority = 1
)
public class CreatePackageSpecChange extends AbstractCommonPlSqlChange
{
	public CreatePackageSpecChange()
	{
		super();
               
        setObjectType("PACKAGE_SPEC");
	}

	public CreatePackageSpecChange(AbstractOracleChange change)
	{
		// Takes every field of the given change, then replaces the copied type with PACKAGE_SPEC.
		super(change);
                setObjectType("PACKAGE_SPEC");
	}

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreatePackageSpecStatement stmt = new CreatePackageSpecStatement( this );
		return new SqlStatement[] { stmt };
	}
        
    @Override
	public String getConfirmationMessage()
	{
            // A null object name still formats, appearing as null in the message.
            return MessageFormat.format( "Package Spec {0} created", getObjectName() );
	}
        
    protected Change[] createInverses()
    {
            DropPackageSpecChange inverse  = new DropPackageSpecChange( this );
                
            return new Change[] {inverse};
    }
}
