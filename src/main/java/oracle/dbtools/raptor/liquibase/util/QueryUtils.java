package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.ext.ora.statement.AbstractOracleStatement;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;
import oracle.dbtools.raptor.liquibase.exception.ProcessFailedException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LiquibaseCommand;

/**
 * This class collects utilities related to querying the database, if you add any new database queries
 * please add them here.
 *
 */
public class QueryUtils {

    /**
     * Lazily loaded query set, shared by every caller; it is guarded by the synchronized
     * getXMLQueries.
     */
    static QueryXMLSupport s_xml = null;
    /**
     * Checks if an Oracle schema object of the type specified in the name as oName exists in the database
     * @param conn Connection to query
     * @param oName Name of the object to test
     * @param oType Oracle type of object to test e.g. TABLE,TYPE...
     * @return True if the object exists, else false
     */
    public static boolean doesObjectExist(Connection conn, String oName, String oType) {
        String objectExistsQuery = getXMLQueries().getQuery("objectExistsQuery", conn).getSql();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            int count = 0;
            stmt = conn.prepareStatement(objectExistsQuery);
            stmt.setString(1, oName);
            // Type names that have an entry in SchemaGenerator.typeNameTransform are translated
            // before binding; any other type is passed through unchanged.
            if (SchemaGenerator.typeNameTransform.containsKey(oType)) {
                stmt.setString(2, SchemaGenerator.typeNameTransform.get(oType));
            } else {
                stmt.setString(2, oType);
            }
            rs = stmt.executeQuery();
            // Only the last row's count is used.
            while (rs.next()) {
                count = rs.getInt(1);
            }
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            ;
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            ;
        }
    }

    /**
     * Returns the object_type of the first all_objects row with this name, whatever its owner.
     */
    public static String getSchedulerObjectType(String name, Database database){
        DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection)database.getConnection()).getUnderlyingConnection());
        HashMap<String, String> binds = new HashMap<>();
        binds.put("OBJECT_NAME", name);
        return dbUtil.executeReturnOneCol("select object_type from all_objects where object_name = :OBJECT_NAME and rownum = 1", binds);
    }

    public static String getXmlFromActionsLog(Connection conn, AbstractOracleStatement statement) throws ProcessFailedException {
        String actionLogSxmlQuery = getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
        StringBuilder sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            stmt.setString(1, statement.getId());
            stmt.setString(2, statement.getAuthor());
            stmt.setString(3, statement.getFile());

            rs = stmt.executeQuery();
            while (rs.next()) {
                Clob sxml = rs.getClob(1);
                // A null SXML in any row makes the whole result null, even if earlier rows were
                // appended.
                if (sxml == null) {
                    return null;
                }
                sb.append(LiquibaseStringUtils.clobToString(sxml));
            }
            return sb.toString();
        } catch (Exception e) {
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            }
            // The method name comes from the top frame of the caught exception's stack trace, not
            // from this method.
            throw new ProcessFailedException(e, e.getStackTrace()[0].getMethodName());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            ;
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            ;
        }
    }

    /**
     * getXMLQueries
     * Reads from command manager xml file
     * @return s_xml
     */
    public static synchronized QueryXMLSupport getXMLQueries(){
        if (s_xml == null){
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(LiquibaseCommand.class.getClassLoader(),"oracle/dbtools/raptor/scriptrunner/commands/liquibase/cmQueries.xml"));
        }
        return s_xml;
    }

    /**
     * Run an SQL query and store the output in a string. This method does not allow for substitution
     * @param sql The SQL statement to run
     * @param conn The connection to run it over
     * @return A string corresponding to the output of the SQL statement
     */
    public static String runSqlReturnResult(String sql, Connection conn) throws ProcessFailedException {
        try {
            // Runs without substitution and converts a DatabaseException into a
            // ProcessFailedException.
            return runSqlReturnResult(sql, conn, false);
        } catch (DatabaseException e) {
            LiquibaseActions.log(e, QueryUtils.class);
            throw new ProcessFailedException(e, e.getStackTrace()[0].getMethodName());
        }
    }

    /**
     * Run an SQL query and store the output in a string
     * @param sql The SQL statement to run
     * @param conn The connection to run it over
     * @param scan True to enable expression variable substitution
     * @return A string corresponding to the output of the SQL statement
     * @throws DatabaseException
     */
    public static String runSqlReturnResult(String sql, Connection conn, boolean scan) throws DatabaseException {
        try {
            String encoding = ScriptRunnerContext.getOutputEncoding();
            StringReader rdr = new StringReader(sql);
            ScriptExecutor runner = new ScriptExecutor(rdr, conn);
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.putProperty("script.runner.using.systemout", true);
            ctx.setSubstitutionOn(scan);
            ctx.setScanOn(scan);
            // These properties make the runner record errors and report them through the
            // "sqldev.error" and "sqldev.last.err.*" context properties that are checked below.
            ctx.setSqlError(4);
            ctx.putProperty("sqlplus.error.logging", true);
            ctx.putProperty("script.runner.exit_int_whenever", 2);
            ctx.putProperty("script.runner.exit_int_whenever.wassqlcode", true);
            ctx.setBaseConnection(conn);
            ctx.setCurrentConnection(conn);
            runner.setScriptRunnerContext(ctx);
            ByteArrayOutputStream BaS = new ByteArrayOutputStream();
            BufferedOutputStream BoS = new BufferedOutputStream(BaS);
            // Output is captured in memory, so the whole result must fit in the heap.
            runner.setOut(BoS);
            runner.run();
            BoS.flush();

            Boolean isError = (Boolean) runner.getScriptRunnerContext().getProperty("sqldev.error");
            // Unboxing throws a NullPointerException if the runner never set "sqldev.error". The
            // captured output is preferred as the error text, and the last SQL error message is
            // used when nothing was printed.
            if (isError){
                if (BaS.toString().length() > 0) {
                    throw new DatabaseException(BaS.toString(encoding).trim());
                } else {
                    throw new DatabaseException((String) runner.getScriptRunnerContext().getProperty("sqldev.last.err.message.forsqlcode"));
                }
            }else {
                // Even without sqldev.error, a recorded error type makes the output count as a
                // failure.
                String type = (String)ctx.getProperty("sqldev.last.err.type");
                if (type != null){
                    throw new DatabaseException(BaS.toString(encoding).trim());
                }
            }
            return LiquibaseStringUtils.stripCR(BaS.toString(encoding));
        } catch (UnsupportedEncodingException e) {
            LiquibaseActions.log(e, QueryUtils.class);
            throw new DatabaseException(e);
        } catch (IOException e) {
            throw new DatabaseException(e);
        }
    }

    public static int updateTable(String sql, Database database){
        DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection)database.getConnection()).getUnderlyingConnection());
        // Runs the statement with no binds and returns the value from executeUpdate.
        return dbUtil.executeUpdate(sql, new HashMap<String, String>());
    }
}
