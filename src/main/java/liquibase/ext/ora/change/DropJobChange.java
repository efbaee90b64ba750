/*
 * Defines the dropOracleJob change, which marks itself as object type JOB, emits one
 * DropJobStatement wrapping this change, and provides no inverse.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropJobStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop job change
 *
 */
@DatabaseChange(name = "dropOracleJob", description = "Drop oracle JOB", priority = 1)
public class DropJobChange extends AbstractCommonPlSqlChange {

    public DropJobChange() {
        setObjectType("JOB");
    }

    public DropJobChange(AbstractOracleChange change) {
        super(change);
        // Runs after super(change), so JOB overrides any object type copied from the other change.
        setObjectType("JOB");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		 DropJobStatement statement = new DropJobStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		
		// Object name NIGHTLY_LOAD yields "Job NIGHTLY_LOAD dropped".
		return MessageFormat.format("Job {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		// No inverse change is built.
		return null;
	}

}
