/*
 * Defines the dropOracleComment change, which marks itself with object type COMMENT, produces one
 * DropCommentStatement wrapping itself, and declares no inverse.
 */
package liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropCommentStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop comment change
 *
 */
@DatabaseChange(name = "dropOracleComment", description = "Drop oracle comment", priority = 1)
public class DropCommentChange extends AbstractCommonPlSqlChange {

    public DropCommentChange() {
        setObjectType("COMMENT");
    }

    public DropCommentChange(AbstractOracleChange change) {
        super(change);
        setObjectType("COMMENT");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		  DropCommentStatement statement = new DropCommentStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		// Unlike the other drop changes here, the message is fixed text and does not include the
		// object name.
		return "Comment dropped";
	}
	
	@Override
	protected Change[] createInverses() {
		// Supplies no inverse change, in contrast to the create changes in this package.
		return null;
	}

}
