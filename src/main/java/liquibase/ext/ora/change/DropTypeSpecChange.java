/*
 * Defines the dropOracleTypeSpec change. It tags itself TYPE_SPEC, generates a single
 * DropTypeSpecStatement from its own state, and offers no inverse. CreateTypeSpecChange uses it as
 * the inverse of a type creation.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropTypeSpecStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop type change
 *
 */
@DatabaseChange(name = "dropOracleTypeSpec", description = "Drop oracle type", priority = 1)
public class DropTypeSpecChange extends AbstractCommonPlSqlChange {

    public DropTypeSpecChange() {
        setObjectType("TYPE_SPEC");
    }

    public DropTypeSpecChange(AbstractOracleChange change) {
        super(change);
        // After super(change), so TYPE_SPEC replaces any object type copied over.
        setObjectType("TYPE_SPEC");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		DropTypeSpecStatement statement = new DropTypeSpecStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		
		// Object name ADDRESS_T gives "Type ADDRESS_T dropped".
		return MessageFormat.format("Type {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
