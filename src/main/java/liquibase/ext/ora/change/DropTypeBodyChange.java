/*
 * Defines the dropOracleTypeBody change, which sets object type TYPE_BODY, emits one
 * DropTypeBodyStatement wrapping itself, and returns no inverse. CreateTypeBodyChange builds one
 * of these from itself for rollback.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropTypeBodyStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop type body change
 *
 */
@DatabaseChange(name = "dropOracleTypeBody", description = "Drop oracle type body", priority = 1)
public class DropTypeBodyChange extends AbstractCommonPlSqlChange {

    public DropTypeBodyChange() {
        setObjectType("TYPE_BODY");
    }

    public DropTypeBodyChange(AbstractOracleChange change) {
        super(change);
        // Set after super(change), so TYPE_BODY overrides any inherited object type.
        setObjectType("TYPE_BODY");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		DropTypeBodyStatement statement = new DropTypeBodyStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		
		// Object name ADDRESS_T gives "Type Body ADDRESS_T dropped".
		return MessageFormat.format("Type Body {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		// No inverse is built.
		return null;
	}

}
