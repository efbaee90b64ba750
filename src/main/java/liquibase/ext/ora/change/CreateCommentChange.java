/*
 * Liquibase change that creates an Oracle comment. It fixes the object type to COMMENT, turns
 * itself into one CreateCommentStatement, and rolls back through a DropCommentChange built from
 * the same state.
 */
package liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateCommentStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(
	name = "createOracleComment", 
	description = "Create oracle comment", 
	priority = 1
)
public class CreateCommentChange extends AbstractCommonPlSqlChange
{
	public CreateCommentChange()
	{
		super();
		
       setObjectType("COMMENT");
	}

	/**
	 * Copies the other change's fields, then overwrites the copied object type with COMMENT.
	 */
	public CreateCommentChange(AbstractOracleChange change)
	{
		super(change);
		
	       setObjectType("COMMENT");
	}

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreateCommentStatement statement = new CreateCommentStatement(this);
		return new SqlStatement[] { statement };
	}

	@Override
	public String getConfirmationMessage()
	{
		return "Comment dropped";
	}
	
    protected Change[] createInverses()
    {
		DropCommentChange inverse = new DropCommentChange( this );

		return new Change[] { inverse };
    }	
}
