/*
 * Defines the dropOraclePackageSpec change, which tags itself PACKAGE_SPEC, produces a single
 * DropPackageSpecStatement from its own settings, and returns no inverse.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropPackageSpecStatement;
import liquibase.statement.SqlStatement;

/**
 * Provides definition of drop package change
 *
 */
@DatabaseChange(name = "dropOraclePackageSpec", description = "Drop oracle package", priority = 1)
public class DropPackageSpecChange extends AbstractCommonPlSqlChange {

    public DropPackageSpecChange() {
        setObjectType("PACKAGE_SPEC");
    }

    public DropPackageSpecChange(AbstractOracleChange change) {
        super(change);
        // Runs after super(change), so PACKAGE_SPEC overrides any object type taken from the
        // source change.
        setObjectType("PACKAGE_SPEC");
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		 DropPackageSpecStatement statement = new DropPackageSpecStatement(this);
	      return new SqlStatement[] { statement };

    }

	@Override
	public String getConfirmationMessage() {
		
		// The message omits the spec kind, so object name PKG_UTIL gives "Package PKG_UTIL
		// dropped".
		return MessageFormat.format("Package {0} dropped", getObjectName());
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
