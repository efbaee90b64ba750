/*
 * Turns a rollback change into one RollbackOracleSxmlStatement that carries the object's name,
 * owner, type and source plus the change set's id, file and author. The copy constructor passes an
 * existing AbstractOracleChange to the superclass.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="rollbackOracleSxmlChange", description = "Create Oracle Sxml Object", priority = 1)
public class RollbackOracleSxmlChange extends AbstractCommonSxmlChange {

	
    public RollbackOracleSxmlChange() {
    	
    }
    
    public RollbackOracleSxmlChange(AbstractOracleChange original) {
    	super(original);
    }
    
	@Override
	protected Change[] createInverses() {
		return null;
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		// Every field is read through the inherited getters when statements are generated, so
		// values set on the change after construction are carried over.
		RollbackOracleSxmlStatement stmt = new RollbackOracleSxmlStatement();
		stmt.setObjectName(getObjectName());
		stmt.setObjectOwner(getOwnerName());
		stmt.setObjectType(getObjectType());
		stmt.setSource(getSource());
		stmt.setId(getId());
		stmt.setFile(getFile());
		stmt.setAuthor(getAuthor());
		return new SqlStatement[] { stmt };
	}

	@Override
	public String getConfirmationMessage() {
		// Type comes before name, so type TABLE and name EMP give "Rollback completed successfully
		// for TABLE EMP".
		return MessageFormat.format("Rollback completed successfully for {0} {1}", getObjectType(), getObjectName());
	}


	@Override
	public boolean supportsRollback(Database database) {
		// No rollback statements are generated for this change
		return false;
	}

}
