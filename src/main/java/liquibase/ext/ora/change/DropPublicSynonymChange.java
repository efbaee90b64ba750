/*
 * Defines the dropOraclePublicSynonym change. It uses the same SYNONYM object type as the private
 * synonym changes but generates a DropPublicSynonymStatement, and it offers no inverse.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropPublicSynonymStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop public synonym change
 *
 */
@DatabaseChange(name = "dropOraclePublicSynonym", description = "Drop oracle public synonym", priority = 1)
public class DropPublicSynonymChange extends AbstractCommonPlSqlChange {

    public DropPublicSynonymChange() {
        setObjectType("SYNONYM");
    }

    public DropPublicSynonymChange(AbstractOracleChange change) {
        super(change);
        // SYNONYM is set after super(change), replacing any object type copied over; the
        // public/private distinction lies in the statement class, not the type.
        setObjectType("SYNONYM");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		DropPublicSynonymStatement statement = new DropPublicSynonymStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		// Object name ALL_EMP gives "Public Synonym ALL_EMP dropped".
		return MessageFormat.format("Public Synonym {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
