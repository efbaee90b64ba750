/*
 * Creates an Oracle object described in SXML. The object type is not fixed, so it comes from the
 * changelog or a copied change. The change copies selected fields into a CreateOracleSxmlStatement
 * and rolls back through a DropOracleSxmlChange built from itself.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateOracleSxmlStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createSxmlObject", 
	description = "Create Oracle Sxml Object", 
	priority = 1
)
public class CreateOracleSxmlChange extends AbstractCommonSxmlChange
{
	public CreateOracleSxmlChange()
	{
		// No object type is set here, unlike the PL/SQL changes, so it stays null until set or
		// copied.
		super();
	}

	public CreateOracleSxmlChange(AbstractOracleChange change)
	{
		super(change);		
	}

    protected Change[] createInverses()
    {
    	DropOracleSxmlChange stmt = new DropOracleSxmlChange( this );
		
		return new Change[] {stmt};
    }
    
	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		// Only name, owner, type and source, plus the change set's id, file and author, reach the
		// statement; the id, file and author are null when no change set is attached.
		CreateOracleSxmlStatement stmt = new CreateOracleSxmlStatement();
		
		stmt.setObjectName	(	getObjectName() );
		stmt.setObjectOwner	(	getOwnerName() );
		stmt.setObjectType  (	getObjectType() );
		stmt.setSource		(	getSource() );
		stmt.setId			(	getId() );
		stmt.setFile		(	getFile() );
		stmt.setAuthor		(	getAuthor() );
		
		return new SqlStatement[] { stmt };
	}

	@Override
	public String getConfirmationMessage()
	{
		// Type then name, so TABLE and EMP give "TABLE EMP created successfully".
		return MessageFormat.format( "{0} {1} created successfully", getObjectType(), getObjectName() );
	}
    
}
