/*
 * Runs a script as a change whose object type is set to SCRIPT, producing one
 * RunOracleScriptStatement built from the change itself. Java runs the instance initializer after
 * the superclass constructor, so both constructors end with type SCRIPT.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="runOracleScript", description = "Run Oracle Script", priority = 1)
public class RunOracleScriptChange extends AbstractCommonPlSqlChange {

    {
    	setObjectType("SCRIPT");
    }

    public RunOracleScriptChange() {
    }
    
    public RunOracleScriptChange(AbstractOracleChange original) {
    	super(original);
    	setObjectType("SCRIPT");
    }
    
    
	@Override
	protected Change[] createInverses() {
		return null;
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		RunOracleScriptStatement st = new RunOracleScriptStatement(this);
		return new SqlStatement[] { st };
	}

	@Override
	public String getConfirmationMessage() {
		// The pattern has no placeholder, so the object name argument does not appear and the
		// message text is the same for every script.
		return MessageFormat.format("Script executed successfully", getObjectName());
	}

}
