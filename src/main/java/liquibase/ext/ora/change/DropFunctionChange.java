/*
 * Defines the dropOracleFunction change, which tags itself FUNCTION, produces one
 * DropFunctionStatement built from itself, and has no inverse change.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropFunctionStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop function change
 *
 */
@DatabaseChange(name = "dropOracleFunction", description = "Drop oracle function", priority = 1)
public class DropFunctionChange extends AbstractCommonPlSqlChange {

    public DropFunctionChange() {
        setObjectType("FUNCTION");
    }

    public DropFunctionChange(AbstractOracleChange change) {
        super(change);
        // Set after super(change), so FUNCTION wins over any object type the source change held.
        setObjectType("FUNCTION");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		DropFunctionStatement statement = new DropFunctionStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		
		// Object name CALC_TAX gives "Function CALC_TAX dropped"; a null name prints as "null".
		return MessageFormat.format("Function {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		// No inverse is supplied for this drop.
		return null;
	}

}
