/*
 * Creates an Oracle package body. The object type is pinned to PACKAGE_BODY, and
 * generateStatements returns one CreatePackageBodyStatement built from this change. Rollback
 * relies on a DropPackageBodyChange constructed from the same state.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreatePackageBodyStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOraclePackageBody", 
	description = "Create oracle Package body", 
	priority = 1
)
public class CreatePackageBodyChange extends AbstractCommonPlSqlChange
{
	public CreatePackageBodyChange()
	{
		super();
               
                setObjectType("PACKAGE_BODY");
	}

	public CreatePackageBodyChange(AbstractOracleChange change)
	{
		// Copied fields are kept except the type, which is reset to PACKAGE_BODY.
		super(change);
                setObjectType("PACKAGE_BODY");
	}
        
    protected Change[] createInverses()
    {
            DropPackageBodyChange inverse  = new DropPackageBodyChange( this );
                
            return new Change[] {inverse};
    }

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreatePackageBodyStatement stmt = new CreatePackageBodyStatement( this );
		return new SqlStatement[] { stmt };
	}

	@Override
	public String getConfirmationMessage()
	{
		// With the name ORDERS_PKG the message reads "Package Body ORDERS_PKG created".
		return MessageFormat.format( "Package Body {0} created", getObjectName() );
	}
}
