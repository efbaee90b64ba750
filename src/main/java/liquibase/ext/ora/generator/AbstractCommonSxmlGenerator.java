package liquibase.ext.ora.generator;

import java.util.Arrays;
import java.util.HashMap;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.DatabaseException;
import liquibase.exception.ValidationErrors;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;
import liquibase.statement.SqlStatement;
import liquibase.structure.DatabaseObject;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.generator.MetadataSqlGenerator;

/**
 * This is the shared generator for SXML statements. It mirrors the PL/SQL generator but uses the
 * SXML metadata calls and has simpler validation.
 */
public abstract class AbstractCommonSxmlGenerator<StatementType extends SqlStatement>  extends AbstractSqlGenerator<AbstractCommonSxmlStatement> {
	
	/**
	 * This maps type names that use underscores or SPEC to the spaced form. For example, TYPE_BODY
	 * becomes TYPE BODY and DB_LINK becomes DATABASE LINK.
	 */
	protected static final HashMap<String, String> typeChanges = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{ put("PACKAGE SPEC","PACKAGE");
		  put("TYPE_SPEC","TYPE");
		  put("TYPE_BODY","TYPE BODY");
		  put("MATERIALIZED_VIEW_LOG","MATERIALIZED VIEW LOG");
		  put("MATERIALIZED_VIEW","MATERIALIZED VIEW");
		  put("DB_LINK","DATABASE LINK"); 
		}
	};
	
	protected enum ACTIONS { CREATE, DROP }
	
	public abstract AbstractCommonSxmlGenerator.ACTIONS createOrDrop();
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public Sql[] generateSql(AbstractCommonSxmlStatement statement, Database database, SqlGeneratorChain chain) {
		
		// On databases other than Oracle no SQL is produced. The result is null, not an empty
		// array.
		if (!(database instanceof OracleDatabase)) {
			return null;
		}
		
		Sql[] sqls = null;
		if (ACTIONS.CREATE.equals(createOrDrop())) {
			sqls = MetadataSqlGenerator.getCreateSqlSxml(statement, database);
		} else {
			sqls = MetadataSqlGenerator.getDropSqlSxml(statement, database);
		}
		
		if (sqls == null) {
			// We have no any metadata to handle
			return null;
		}
		
		// Get action logging sql (only for first statement)
		String actionLogging;
		try {
			ActionLogTableManager tm = new ActionLogTableManager(database);
			// Only the first statement's text is logged. A failure here drops only the
			// logging entry, not the generated SQL.
			actionLogging = tm.getActionLogSql(statement, sqls[0].toSql());
		} catch (DatabaseException e) {
			actionLogging = null;
		}

		// Now add actionlogging
		if (actionLogging != null && !actionLogging.trim().isEmpty()) {
			// The logging SQL is appended last, so it runs after the object SQL.
			sqls = Arrays.copyOf(sqls, sqls.length + 1);
			sqls[sqls.length - 1] = new UnparsedSql(actionLogging, new DatabaseObject[] {});
		}
		
		return sqls;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public abstract boolean supports(AbstractCommonSxmlStatement statement, Database database);

	@Override
	public ValidationErrors validate(AbstractCommonSxmlStatement statement, Database database, SqlGeneratorChain chain) {
		ValidationErrors validationErrors = new ValidationErrors();
		validationErrors.checkRequiredField("objectName", statement.getObjectName());
	    validationErrors.checkRequiredField("ownerName", statement.getOwnerName());
	    // Unlike PL/SQL validation, the source is required for every SXML statement, including
	    // drops and rollbacks.
	    validationErrors.checkRequiredField("source", statement.getSource());
		return validationErrors;
	}
	

}
