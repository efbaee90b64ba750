package liquibase.ext.ora.generator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.DatabaseException;
import liquibase.exception.ValidationErrors;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;
import liquibase.statement.SqlStatement;
import liquibase.structure.DatabaseObject;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;
import oracle.dbtools.raptor.liquibase.generator.MetadataSqlGenerator;

/**
 * This is the shared SQL generator for PL/SQL statements. Each subclass only picks CREATE or DROP
 * and says which statement class it supports.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractCommonPlSqlGenerator<StatementType extends SqlStatement> extends AbstractSqlGenerator<AbstractCommonPlSqlStatement> {

	
	protected enum ACTIONS { CREATE, DROP }
	
	/**
	 * The answer decides whether create or drop SQL is requested from MetadataSqlGenerator.
	 */
	public abstract AbstractCommonPlSqlGenerator.ACTIONS createOrDrop();
	
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain chain) {
		
		// On databases other than Oracle no SQL is produced. The result is null, not an empty
		// array.
		if (!(database instanceof OracleDatabase)) {
			return null;
		}
		
		Sql[] sqls = null;
		if (ACTIONS.CREATE.equals(createOrDrop())) {
			sqls = MetadataSqlGenerator.getCreateSqlPlSql(statement, database);
		} else {
			sqls = MetadataSqlGenerator.getDropSqlPlSql(statement, database);
		}
		
		// A null from the metadata lookup is passed straight through as null.
		if (sqls == null) {
			// We have no any metadata to handle
			return null;
		}
		
		// Get action logging sql (only for first statement)
		String actionLogging;
		try {
			ActionLogTableManager tm = new ActionLogTableManager(database);
			// Only the text of the first generated statement is passed to the action log. If sqls
			// is empty, this indexing throws.
			actionLogging = tm.getActionLogSql(statement, sqls[0].toSql());
		} catch (DatabaseException e) {
			// A failure to build the action log drops only the logging entry, not the
			// generated SQL.
			actionLogging = null;
		}

		// Now add actionlogging
		if (actionLogging != null && !actionLogging.trim().isEmpty()) {
			// The array grows by one so the logging SQL runs last. For example, 2 statements
			// become 3, and the log statement goes at index 2.
			sqls = Arrays.copyOf(sqls, sqls.length + 1);
			sqls[sqls.length - 1] = new UnparsedSql(actionLogging, new DatabaseObject[] {});
		}
		
		return sqls;
		
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public abstract boolean supports(AbstractCommonPlSqlStatement statement, Database database);

	@Override
	public ValidationErrors validate(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain chain) {
		
		ValidationErrors validationErrors = new ValidationErrors();
		// objectName and ownerName are required for every PL/SQL statement.
		validationErrors.checkRequiredField("objectName", statement.getObjectName());
	    validationErrors.checkRequiredField("ownerName", statement.getOwnerName());
	    
	    // Source is required for Create operations
	    if (statement instanceof AbstractCommonPlSqlStatement
	    		&& statement.getClass().getSimpleName().startsWith("Create")) {
		    // The source is required only when the statement class's simple name starts with
		    // "Create". This makes the rule depend on the class name.
		    validationErrors.checkRequiredField("source", statement.getSource());
	    }
	    
		// in case of script type check source by its type (string, file or url)
		if (statement instanceof RunOracleScriptStatement
				) {
			//confirm file exists at liquibase time
			if (statement.getSourceType() != null
				  &&  "STRING".equals(statement.getSourceType().toUpperCase())) {
			    // The source type is compared without regard to case. A null source type falls
			    // through to the invalid source type error below.
			    validationErrors.checkRequiredField("source", statement.getSource());
			} else if (statement.getSourceType() != null
					&& "FILE".equals(statement.getSourceType().toUpperCase())) {
				Path cwd = null;
				Path path = null;
				try {
					// A FILE source is resolved against the working directory taken from the tool
					// context, unless it is already absolute. It is then fully read to prove it
					// can be loaded.
					cwd = (Paths.get(FileUtils.getCWD(LiquibaseActions.getContext()))).toAbsolutePath();
					path = cwd.resolve(statement.getSource());
					new String(Files.readAllBytes(path));
				} catch (Exception e) {
					// Paths and the stack trace are written only when the debug parameter is on.
					// The validation error is added either way.
					if (LiquibaseActions.getBoolenParameter("debug")) {
						LiquibaseActions.getContext().write("cwd      - " + String.valueOf(cwd) + "\n");
						LiquibaseActions.getContext().write("relative - " + String.valueOf(path) + "\n");
						e.printStackTrace();
					}
					validationErrors.addError("generateSql unable to find and load file, check paths");
				}
			} else if (statement.getSourceType() != null
					&& "URL".equals(statement.getSourceType().toUpperCase())) {
				URL url = null;
				URI uri = null;
				URL fileURL = null;
				try {
					url = new URL(statement.getSource());
					// The URL is rebuilt through the multi-argument URI constructor, which quotes
					// illegal characters such as spaces before the URL is opened.
					uri = new URI(url.getProtocol(), url.getUserInfo(),
							url.getHost(), url.getPort(), url.getPath(),
							url.getQuery(), url.getRef());
					
					fileURL = uri.toURL();
					// The stream is only opened and closed, which checks that the URL can be
					// reached. Its content is not read.
					BufferedReader in = new BufferedReader(new InputStreamReader(fileURL.openStream()));
					in.close();
				} catch (Exception e) {
					validationErrors.addError("generateSql unable to find and load file, check urls");
				}
			} else {
				validationErrors.addError("Invalid source type :" + statement.getSourceType());
			}
		}
	    
	    
	    return validationErrors;
	}
}
