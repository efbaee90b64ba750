/*
 * Defines the dropSxmlObject change built on the sxml base class. Unlike the PL/SQL drop changes,
 * it fixes no object type. Instead it copies its name, owner, type, source, id, file and author
 * one by one onto a new DropOracleSxmlStatement.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropOracleSxmlStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops an oracle sxml object
 *
 */
@DatabaseChange(name = "dropSxmlObject", description = "Drop Oracle Sxml Object", priority = 1)
public class DropOracleSxmlChange extends AbstractCommonSxmlChange {

	/**
	 * No object type is set here; the type comes from whatever is configured on the change.
	 */
	public DropOracleSxmlChange() {
	}

    public DropOracleSxmlChange(AbstractOracleChange change) {
        super(change);
    }
    
    
    @Override
    public SqlStatement[] generateStatements(Database database) {

        DropOracleSxmlStatement stmt = new DropOracleSxmlStatement();
        stmt.setObjectName(getObjectName());
        stmt.setObjectOwner(getOwnerName());
        stmt.setObjectType(getObjectType());
        stmt.setSource(getSource());
        stmt.setId(getId());
        stmt.setFile(getFile());
        stmt.setAuthor(getAuthor());
        return new SqlStatement[]{stmt};
    }

	@Override
	public String getConfirmationMessage() {
        // The message uses the configured type and name, so TABLE and EMP give "TABLE EMP created
        // successfully".
        return MessageFormat.format("{0} {1} created successfully", getObjectType(), getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}

	

}
