/*
 * Defines the dropOracleDirectory change. It marks its object type as DIRECTORY, wraps itself in a
 * single DropDirectoryStatement when SQL is generated, and returns no inverse.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropDirectoryStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop directory change
 *
 */
@DatabaseChange(name = "dropOracleDirectory", description = "Drop oracle directory", priority = 1)
public class DropDirectoryChange extends AbstractCommonPlSqlChange {

    public DropDirectoryChange() {
        setObjectType("DIRECTORY");
    }

    public DropDirectoryChange(AbstractOracleChange change) {
        super(change);
        setObjectType("DIRECTORY");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		 // The statement is handed this whole change rather than individual copied fields.
		 DropDirectoryStatement statement = new DropDirectoryStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		
		// With an object name of DATA_DIR the message is "Directory DATA_DIR dropped".
		return MessageFormat.format("Directory {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
