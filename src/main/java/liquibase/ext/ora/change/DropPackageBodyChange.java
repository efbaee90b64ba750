/*
 * Defines the dropOraclePackageBody change. It sets object type PACKAGE_BODY, turns itself into
 * one DropPackageBodyStatement, and declares no inverse, so this class does not recreate the body
 * it drops.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropPackageBodyStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop package body change
 *
 */
@DatabaseChange(name = "dropOraclePackageBody", description = "Drop oracle package body", priority = 1)
public class DropPackageBodyChange extends AbstractCommonPlSqlChange {

    public DropPackageBodyChange() {
        setObjectType("PACKAGE_BODY");
    }

    public DropPackageBodyChange(AbstractOracleChange change) {
        super(change);
        // After super(change), so PACKAGE_BODY replaces any object type carried over.
        setObjectType("PACKAGE_BODY");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		 DropPackageBodyStatement stmt = new DropPackageBodyStatement(this);
	      return new SqlStatement[] { stmt };

    }

	@Override
	public String getConfirmationMessage() {
		
		// Object name PKG_UTIL gives "Package body PKG_UTIL dropped".
		return MessageFormat.format("Package body {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
