/*
 * Defines the dropOracleSynonym change, which sets object type SYNONYM, produces one
 * DropSynonymStatement from itself, and has no inverse. CreateSynonymChange builds one of these as
 * its own inverse.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropSynonymStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop synonym change
 *
 */
@DatabaseChange(name = "dropOracleSynonym", description = "Drop oracle synonym", priority = 1)
public class DropSynonymChange extends AbstractCommonPlSqlChange {

    public DropSynonymChange() {
        setObjectType("SYNONYM");
    }

    public DropSynonymChange(AbstractOracleChange change) {
        super(change);
        // After super(change), so when built from a CreateSynonymChange the type stays SYNONYM
        // either way.
        setObjectType("SYNONYM");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		DropSynonymStatement statement = new DropSynonymStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		// Object name EMP_SYN gives "Synonym EMP_SYN dropped".
		return MessageFormat.format("Synonym {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
