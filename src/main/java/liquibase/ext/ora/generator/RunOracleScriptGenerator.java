package liquibase.ext.ora.generator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;

public class RunOracleScriptGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	@Override
	public ACTIONS createOrDrop() {
	  // Returns null because generateSql is overridden and builds the script text itself without
	  // the shared create or drop path.
	  return null;
        }

        @Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain chain) {
	    OracleDatabase db = null;
            if (database instanceof OracleDatabase) {
	      db = (OracleDatabase) database;
	    } 

	    StringBuilder sql = new StringBuilder();
	    // getSourceType must be non-null, or toUpperCase throws.
	    if ("STRING".equals(statement.getSourceType().toUpperCase())) {
		sql.append(statement.getSource());
	    } else if ("FILE".equals(statement.getSourceType().toUpperCase())) {
		    String content = "";
		    Path cwd = null;
		    Path path = null;
		    try {
		      cwd = Paths.get(FileUtils.getCWD(LiquibaseActions.getContext())).toAbsolutePath();
		      // Relative paths resolve against the tool's working directory; an absolute source
		      // path replaces cwd entirely.
		      path = cwd.resolve(statement.getSource());
		      // Bytes are decoded with the platform default charset.
		      content = new String( Files.readAllBytes(path) ); 
		    } catch (Exception e) {
		       LiquibaseActions.log(e, LiquibaseActions.class);
		       throw new RuntimeException(e);
		    }
		    sql.append(content);
	    } else if ("URL".equals(statement.getSourceType().toUpperCase())) {
	    	URL url = null;
		URI uri = null;
		URL fileURL = null;
		try {
			// Rebuilding through the multi-argument URI constructor quotes illegal characters such
			// as spaces in the path before opening the stream.
			url = new URL(statement.getSource());
			uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
			                                    url.getQuery(), url.getRef());
			fileURL = uri.toURL();
			BufferedReader in = new BufferedReader(new InputStreamReader(fileURL.openStream()));
			String inputLine;

			while ((inputLine = in.readLine()) != null)
			    sql.append(inputLine).append("\n");
			in.close();
		} catch (Exception e) {
		       LiquibaseActions.log(e, LiquibaseActions.class);
		       throw new RuntimeException(e);
                }
            } 

            String outSql = null;
	    // With emit_schema on, references like "OWNER".name lose their owner so the script runs in
	    // the current schema.
	    if (db!=null && LiquibaseActions.getBoolenParameter("emit_schema")) {
               // strip the quoted owner prefix literally; owner names may contain $ or #
               outSql = sql.toString().replace("\"" + statement.getOwnerName() + "\".", "");
	    } else {
               outSql = sql.toString();
	    }

	    // Removes one trailing slash terminator: "end;\n/\n" becomes "end;\n", and "end;\n/" also
	    // becomes "end;\n".
	    if(outSql.endsWith("/\n") || outSql.endsWith("/") ) {
              outSql = outSql.replaceAll("/\n$","");
              outSql = outSql.replaceAll("/$","");
            }

	    return new Sql[] { new UnparsedSql(outSql) };

	}

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return database instanceof OracleDatabase && statement instanceof RunOracleScriptStatement;
	}

}
