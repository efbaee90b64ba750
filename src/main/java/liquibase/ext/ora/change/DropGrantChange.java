/*
 * Defines the dropOracleGrant change. It sets object type GRANT, generates a single
 * DropGrantStatement from itself, and reports the grant by its object name without offering an
 * inverse.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropGrantStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop grant change
 *
 */
@DatabaseChange(name = "dropOracleGrant", description = "Drop oracle grant", priority = 1)
public class DropGrantChange extends AbstractCommonPlSqlChange {

    public DropGrantChange() {
        setObjectType("GRANT");
    }

    public DropGrantChange(AbstractOracleChange change) {
        super(change);
        // Placed after super(change), so GRANT replaces any inherited object type.
        setObjectType("GRANT");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		 DropGrantStatement statement = new DropGrantStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		
		// For object name G1 the message is "Grant G1 dropped".
		return MessageFormat.format("Grant {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
