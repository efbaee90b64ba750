package oracle.dbtools.raptor.liquibase.generator;

import java.sql.Connection;
import java.util.regex.Pattern;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.ext.ora.statement.AbstractOracleStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;

import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseFileUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.util.Service;

/**
 * Class for handling the ddl generation capabilities
 */
@SuppressWarnings("unused")
public class MetadataSqlGenerator {

	/**
	 * Builds the CREATE statement for source-based objects; GRANT, JOB and COMMENT sources, and
	 * any source already holding CREATE or ALTER in its first 15 characters, are emitted as
	 * written.
	 */
	public static Sql[] getCreateSqlPlSql(AbstractOracleStatement statement,
			Database database) {
		String outSql = null;
		StringBuilder sql = new StringBuilder();
		// special cases
		if (!"GRANT".equals(statement.getObjectType())
			 && !"JOB".equals(statement.getObjectType())
			 && !"COMMENT".equals(statement.getObjectType())
			 && !statement.getSource().toUpperCase().substring(0, Math.min(15, statement.getSource().length())).contains("CREATE")
			 && !statement.getSource().toUpperCase().substring(0, Math.min(15, statement.getSource().length())).contains("ALTER")) {
			// Sources shorter than 15 characters are checked in full.
			sql.append("CREATE ");
		    // If replace exists is active add the replace flag
			if (statement.getReplaceIfExists() != null
					&& statement.getReplaceIfExists()) {
				sql.append("OR REPLACE ");
			}
		}
		sql.append(statement.getSource());
		outSql = sql.toString();
		outSql = outSql.replace("%USER_NAME%", database.getDefaultSchemaName());
		// Collapses "END;/" so the terminator is not doubled, and puts a slash line before each
		// new line beginning with ALTER so the ALTER runs as a separate statement.
		outSql = outSql.replaceAll("END;/", "END;");
		outSql = outSql.replaceAll("\nALTER", "\n/ \nALTER");

		// process Schema information
		outSql = processSchema(outSql, statement.getEmitSchema(),
			 statement.getOwnerName(), database.getDefaultCatalogName());
		// remove extraneous trailing semicolons
		while (outSql.trim().endsWith(";")) {
			// Loops because a source can end in several semicolons; each pass removes only the
			// last character, so trailing whitespace after a semicolon is removed before the
			// semicolon itself.
			outSql = outSql.substring(0, outSql.length() - 1);
		}
		// If a changeset, ensure explicitly set the end of each statement
		if (SchemaGenerator.ddlChangeTypes.containsKey(statement.getObjectType())) {
			// Changeset types get exactly one terminating semicolon, added after the strip above.
			outSql = outSql.concat(";");
		}					
		if (outSql==null || "".equals(outSql.trim())) {
			return new Sql[] { new UnparsedSql("-- object is the same nothing to do" ) };									
		}

		return new Sql[] { new UnparsedSql(outSql) };
	}

	/**
	 * Sequences are treated as a create when the object is a view or absent from the database,
	 * otherwise as an alter comparing the database SXML with the target SXML; returns null on
	 * empty output or any failure.
	 */
	public static Sql[] getCreateSqlSxml(AbstractOracleStatement stmt,
			Database database) {
		try {
			Connection conn = ((JdbcConnection) database.getConnection())
					.getUnderlyingConnection();
			String sql = null;
			String oName = stmt.getObjectName();
			String oType = stmt.getObjectType();
			String destXml = stmt.getSource();
			String schema = stmt.getOwnerName();
			if (schema == null) {
				schema = stmt.getOwnerName();
			}
			// Two options here
			// 1.) Object does not exist in the DB at all, so do a straight
			// create
			// 2.) Object exists in the DB so get an alter structure
		    // if no file then replace the Substitution value
			if (stmt.getFile()==null) {
			   // Without a file the source still holds the %USER_NAME% placeholder, so both the
			   // statement and the local copy are rewritten to the default schema.
			   stmt.setObjectOwner(database.getDefaultSchemaName());
               stmt.setSource(stmt.getSource().replaceAll("%USER_NAME%",database.getDefaultSchemaName()));
               destXml = destXml.replaceAll("%USER_NAME%",database.getDefaultSchemaName());
			}
			if ("VIEW".equalsIgnoreCase(oType)
					|| !(QueryUtils.doesObjectExist(conn, oName, oType))) {
				sql = DbmsMetaUtils.getDdlFromSxml(conn, destXml,
						stmt.getObjectType());
				// Removes a trailing comma before a closing ");", e.g. "a NUMBER,\n);" becomes "a
				// NUMBER);".
				sql = sql.replaceAll(",\\s+\\);", ");\n");
			} else {
				String sourceXml = DbmsMetaUtils.getObjectFromDb(conn,
						stmt.getObjectType(), stmt.getObjectName());
				sql = DbmsMetaUtils.getAlterDdl(conn, sourceXml, destXml,
						stmt.getObjectType());
			}
			if (sql == null || "".equals(sql)) {
				return null;
			}
			sql = processSchema(sql, stmt.getEmitSchema(), schema, database.getDefaultCatalogName());
			return new Sql[] { new UnparsedSql(LiquibaseStringUtils.trimEndofSql(sql)) };
		} catch (Exception e) {
			LiquibaseActions.log(e, LiquibaseFileUtils.class);
		}
		return null;
	}

	/**
	 * Builds the rollback drop; the action log wins when it holds text, then type-specific rules,
	 * then a plain DROP.
	 */
	public static Sql[] getDropSqlPlSql(AbstractOracleStatement statement, Database database) {
		String outSql = null;
		String oName = null;
		Connection conn = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
		StringBuilder sql = new StringBuilder();
		String action = null;
		// ignore the DROP of a RunOracleScriptStatement
		if (statement instanceof RunOracleScriptStatement) {
			// Script statements have no object to drop.
			return null;
		}
		try {
			if (statement.getObjectName() != null && !"%OBJECT_NAME%".equals(statement.getObjectName())) {
				oName = Service.handleMixedCase(statement.getObjectName());
			}
			//Try to get the log information from the actions table this holds the source information of alter ddl deletes
			try {
			   // A failed lookup is only logged so the drop can fall back to the rules below.
			   action = QueryUtils.getXmlFromActionsLog(conn, statement);
			}
			catch (Exception e) {
			   LiquibaseActions.log(e, LiquibaseActions.class);				
			}
			if (action!=null && !"".equals(action)) {
				sql.append(action);
			}
			else if ("JOB".equals(statement.getObjectType())) {
				String subType = QueryUtils.getSchedulerObjectType(oName,database);
				if (subType!=null) {
				   // The scheduler subtype picks the drop procedure, e.g. subtype JOB gives
				   // drop_job(job_name => ...).
				   sql.append("BEGIN DBMS_SCHEDULER.drop_" + subType.toLowerCase() + " (" + subType.toLowerCase() + "_name => '" + oName + "' ,FORCE=>TRUE); end;");
				}
			} else if ("COMMENT".equals(statement.getObjectType())) {
				// Blanks the quoted comment text, from the first quote to the last, to clear the
				// comment.
				sql.append(LiquibaseStringUtils.trimEndofSql(statement.getSource().replaceAll("'.*'","''")));
			} else if ("REFCONSTRAINT".equalsIgnoreCase(statement
					.getObjectType())) {
				String dropsql = statement.getSource();
				// The ADD CONSTRAINT keywords become DROP CONSTRAINT and the text is cut just
				// before FOREIGN KEY, leaving "ALTER TABLE ... DROP CONSTRAINT name".
				dropsql = dropsql.replaceFirst("\\bADD(\\s+CONSTRAINT)\\b", "DROP$1");
				int loc = dropsql.indexOf("FOREIGN KEY");
				sql.append(dropsql.substring(0, loc-1));
			} else if ("GRANT".equalsIgnoreCase(statement
					.getObjectType())) {
				String dropsql = statement.getSource();
				dropsql = dropsql.replaceFirst("(?<![^\\s])GRANT(?=\\s)","REVOKE");
				// Replaces the GRANT keyword and the first whitespace-delimited TO keyword.
				dropsql = dropsql.replaceFirst("(?<=\\s)TO(?=\\s)","FROM");
				sql.append(dropsql);
			} else {
				sql.append(getDrop(statement, database));
			}
			outSql = processSchema(sql.toString(), statement.getEmitSchema(), statement.getOwnerName(), database.getDefaultCatalogName());
			// A null drop arrives here as the text "null" after StringBuilder.append(null).
			if (outSql == null || "null".equals(outSql)) {
					return new Sql[] { new UnparsedSql("REM No Changes to be made") };									
			}
			else {
				return new Sql[] { new UnparsedSql(outSql) };									
			}
		} catch (Exception e) {
			LiquibaseActions.log(e, LiquibaseActions.class);
		}
		return null;
	}

	public static Sql[] getDropSqlSxml(AbstractOracleStatement statement, Database database) {
		String sourceXml = null;
		String destXml = null;
		String outSql = null;
		Connection conn = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
		StringBuilder sql = new StringBuilder();

		try {
  		    String oType = statement.getObjectType();
			if ("MATERIALIZED_VIEW_LOG".equals(oType)) {
				// Only case where we need to generate the drop from the create because it is not part of the structure xml
				// get DDL for object
				String create = DbmsMetaUtils.getDdlFromSxml(conn,statement.getSource(),statement.getObjectType());
				// Materialized view log drops are built from the CREATE because the structure XML
				// does not carry them.
				String drop = create.replace("CREATE", "DROP");
				// Cuts after the fourth double quote, which ends the quoted owner and the quoted
				// table name.
				int loc = LiquibaseStringUtils.nthOccurrence(drop, '"', 4);
				drop = drop.substring(0, loc + 1);
				outSql = drop;
			} else {
				destXml = DbmsMetaUtils.getObjectFromDb(((JdbcConnection) database
						.getConnection()).getUnderlyingConnection(),
						statement.getObjectType(), statement.getObjectName());
				// Retrieve the sxml or DDL if available
				// from ACTIONS log where available
				// A drop statement alter will only need the destination xml For 3
				// way merge
				// so we need to retrieve the previous sxml from the action log
				// which should be from the change sets run
			    //Try to get the log information from the actions table this holds the source information of alter ddl deletes
				String logSxml = QueryUtils.getXmlFromActionsLog(conn, statement);
				if (logSxml!=null && !"".equals(logSxml.trim())) {
				    sourceXml = logSxml;
				    // The database XML is passed as the source and the logged XML as the target,
				    // so the alter turns the current object back into its logged state.
				    sql.append(DbmsMetaUtils.getAlterDdl(conn, destXml, sourceXml, statement.getObjectType()));
				}
				else {
				    sql.append(getDrop(statement, database));				
				}
				outSql = processSchema(sql.toString(), statement.getEmitSchema(), statement.getOwnerName(), database.getDefaultCatalogName());
			}
			if (outSql == null || "null".equals(outSql)) {
					return new Sql[] { new UnparsedSql("REM No Changes to be made") };									
			}
			else {
				return new Sql[] { new UnparsedSql(outSql) };									
			}
		} catch (Exception e) {
			LiquibaseActions.log(e, LiquibaseActions.class);
		}
		return null;
	}

	private static String getDrop(AbstractOracleStatement statement,Database database) {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP ");
		if (SchemaGenerator.typeNameTransform.containsKey(statement.getObjectType())) {
			sql.append(SchemaGenerator.typeNameTransform.get(statement.getObjectType()) + " ");
		} else {
			sql.append(statement.getObjectType() + " ");
		}
		// Reads the global emit_schema parameter, not the statement's own flag.
		if (LiquibaseActions.getBoolenParameter("emit_schema")) {
			sql.append("\"" + database.getDefaultCatalogName() + "\".");
		}
		sql.append("\"" + statement.getObjectName() + "\"");
		if ("TABLE".equals(statement.getObjectType())) {
			sql.append(" CASCADE CONSTRAINTS");
		}
		return sql.toString();
	}

	/**
	 * When emit is false, the schema qualifier is rewritten to the catalog; when true, both
	 * qualifiers are removed. Schema and catalog are used as regular expressions in the quoted
	 * passes; the unquoted pass matches the schema literally as a whole name followed by a dot.
	 */
	private static String processSchema(String sql, boolean emit, String schema,String catalog) {
		String newSql;
		if (!emit) {
			newSql = sql.replaceAll("\"" + schema + "\".", "\""
					+ catalog + "\".");
		} else {
			newSql = sql.replaceAll("\"" + schema + "\".", "");
			newSql = newSql.replaceAll("\"" + catalog + "\".", "");
			newSql = newSql.replaceAll("(?<![\\w$#\"])" + Pattern.quote(schema) + "\\.", "");
		}
		return newSql;
	}

}
