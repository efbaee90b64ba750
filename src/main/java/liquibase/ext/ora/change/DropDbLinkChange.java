package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropDbLinkStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop Database Link change
 *
 */
@DatabaseChange(name = "dropOracleDbLink", description = "Drop oracle database link", priority = 1)
public class DropDbLinkChange extends AbstractCommonPlSqlChange {

    public DropDbLinkChange() {
        setObjectType("DB_LINK");
    }

    public DropDbLinkChange(AbstractOracleChange change) {
        super(change);
        // Set after the copying super constructor, so the object type is always DB_LINK.
        setObjectType("DB_LINK");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		DropDbLinkStatement statement = new DropDbLinkStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Database Link {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		// Returns null, so no automatic rollback is produced for a dropped link.
		return null;
	}

}
