/*
 * Keeps a log table next to the Liquibase changelog table, named with an _ACTIONS suffix, that
 * stores the SQL and SXML of each Oracle extension statement, and generates the SQL that writes or
 * removes those log rows. The constructor binds every template to the changelog table name and
 * loads the change objects that build the table, trigger, primary key and _DETAILS view.
 * createUpdateLogTable checks the existing column count and either emits those changes through a
 * logging executor or runs them over JDBC. It then clears the shared config flag so later calls
 * return at once. getActionLogSql picks an insert block for update or a delete for rollback, and
 * getActionFromActionLog reads the stored SXML back.
 */
package oracle.dbtools.raptor.liquibase.actionlogging;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.List;

import liquibase.Scope;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.ext.ora.change.CreateOracleSxmlChange;
import liquibase.ext.ora.change.CreateTriggerChange;
import liquibase.ext.ora.change.RunOracleScriptChange;
import liquibase.ext.ora.statement.AbstractOracleStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;
import oracle.dbtools.raptor.liquibase.core.Messages;
import oracle.dbtools.raptor.liquibase.exception.ProcessFailedException;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Each instance is tied to one Database; the table name is read and bound into the templates only
 * at construction.
 */
public class ActionLogTableManager {

    /**
     * The %DATABASECHANGELOG% placeholder in this and the templates below is replaced with the
     * changelog table name in the constructor.
     */
    public String delLogRecordComment = "delete from %DATABASECHANGELOG%_ACTIONS where id =";
    /**
     * Written as the first line of every logging block that genActionLoggingSql builds.
     */
    public String addLogRecordComment = "-- Logging Oracle Liquibase extension actions to";
    public String LogActionSuccessMessage = "Action logged sucessfully.";
    /**
     * Before each insert, sets SEQUENCE to one more than the highest SEQUENCE already stored for
     * the same id, author and filename, or to 0 when there is none, because MAX over no rows gives
     * null and nvl turns it into 0. For example, existing sequences 0 and 1 give 2. The closing
     * slash line ends the PL/SQL block for script runners.
     */
    private String LogTriggerSource = "--create log table trigger\n"
            + "CREATE OR REPLACE TRIGGER %DATABASECHANGELOG%_ACTIONS_TRG BEFORE\r\n"
            + "    INSERT ON %DATABASECHANGELOG%_ACTIONS\r\n" + "    FOR EACH ROW\r\n" + "DECLARE\r\n"
            + "    new_seq  NUMBER;\r\n" + "BEGIN\r\n" + "    SELECT\r\n"
            + "        nvl(MAX(sequence + 1), 0)\r\n" + "    INTO new_seq\r\n" + "    FROM\r\n"
            + "        %DATABASECHANGELOG%_ACTIONS\r\n" + "    WHERE\r\n" + "            id = :new.id\r\n"
            + "        AND author = :new.author\r\n" + "        AND filename = :new.filename;\r\n" + "\r\n"
            + "    :new.sequence := new_seq;\r\n" + "END;\n/\n-- end trigger\n";

    /**
     * Defines the _DETAILS view as a LEFT JOIN from the changelog table to the actions table, so
     * changesets with no logged actions still appear with null action columns. It sorts by
     * deployment id and then by DATEEXECUTED, which are select-list positions 1 and 7.
     */
    private String LogViewsource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><VIEW xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n"
            + "   <SCHEMA>%USER_NAME%</SCHEMA>\r\n" + "   <NAME>%DATABASECHANGELOG%_DETAILS</NAME>\r\n"
            + "   <COL_LIST>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>DEPLOYMENT_ID</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>ID</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>AUTHOR</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>FILENAME</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>SQL</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>SXML</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>DATEEXECUTED</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>EXECTYPE</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>MD5SUM</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>DESCRIPTION</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>COMMENTS</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>LIQUIBASE</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>CONTEXTS</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "      <COL_LIST_ITEM>\r\n" + "         <NAME>LABELS</NAME>\r\n"
            + "      </COL_LIST_ITEM>\r\n" + "   </COL_LIST>\r\n" + "   <SUBQUERY>SELECT  da.deployment_id,    da.id,"
            + "    da.author,    da.filename,  da.sql,     da.sxml,    d.dateexecuted,"
            + "    d.exectype,    d.md5sum,  d.description,    d.comments,    d.liquibase,"
            + "    d.contexts,    d.labels \r\n"
            + "FROM %DATABASECHANGELOG% d  LEFT JOIN %DATABASECHANGELOG%_ACTIONS da ON d.id = da.id AND d.author = da.author AND d.filename = da.filename"
            + " ORDER BY   1,7</SUBQUERY>\r\n" + "</VIEW>";

    /**
     * Copies author and filename from the changelog row with the same id into existing action
     * rows. It runs only when an older table layout is found, and before the primary key is added,
     * which includes both columns.
     */
    private String MergeSql = "MERGE INTO %DATABASECHANGELOG%_ACTIONS tt\r\n"
            + "USING %DATABASECHANGELOG% st ON ( tt.id = st.id )\r\n" + "WHEN MATCHED THEN UPDATE SET tt.author = st.author,\r\n"
            + "    tt.filename = st.filename;";

    /**
     * Declares seven columns: ID, SEQUENCE, SQL, SXML, AUTHOR, FILENAME and DEPLOYMENT_ID.
     * createUpdateLogTable compares the live column count against this number 7.
     */
    private String LogTableSource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n"
            + " <SCHEMA>%USER_NAME%</SCHEMA>\r\n" + "   <NAME>%DATABASECHANGELOG%_ACTIONS</NAME>\r\n"
            + "   <RELATIONAL_TABLE>\r\n" + "      <COL_LIST>\r\n" + "         <COL_LIST_ITEM>\r\n"
            + "            <NAME>ID</NAME>\r\n" + "            <DATATYPE>VARCHAR2</DATATYPE>\r\n"
            + "            <LENGTH>255</LENGTH>\r\n" + "            <NOT_NULL/>\r\n"
            + "         </COL_LIST_ITEM>\r\n" + "         <COL_LIST_ITEM>\r\n" + "            <NAME>SEQUENCE</NAME>\r\n"
            + "            <DATATYPE>NUMBER</DATATYPE>\r\n" + "            <NOT_NULL/>\r\n"
            + "         </COL_LIST_ITEM>\r\n" + "         <COL_LIST_ITEM>\r\n" + "            <NAME>SQL</NAME>\r\n"
            + "            <DATATYPE>CLOB</DATATYPE>\r\n" + "         </COL_LIST_ITEM>\r\n"
            + "         <COL_LIST_ITEM>\r\n" + "            <NAME>SXML</NAME>\r\n"
            + "            <DATATYPE>CLOB</DATATYPE>\r\n" + "         </COL_LIST_ITEM>\r\n"
            + "         <COL_LIST_ITEM>\r\n" + "            <NAME>AUTHOR</NAME>\r\n"
            + "            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + "            <LENGTH>255</LENGTH>\r\n"
            + "         </COL_LIST_ITEM>\r\n" + "         <COL_LIST_ITEM>\r\n"
            + "            <NAME>FILENAME</NAME>\r\n" + "            <DATATYPE>VARCHAR2</DATATYPE>\r\n"
            + "            <LENGTH>255</LENGTH>\r\n" + "         </COL_LIST_ITEM>\r\n"
            + "         <COL_LIST_ITEM>\r\n" + "            <NAME>DEPLOYMENT_ID</NAME>\r\n"
            + "            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + "            <LENGTH>10</LENGTH>\r\n"
            + "         </COL_LIST_ITEM>\r\n" + "      </COL_LIST>\r\n" + "      <PHYSICAL_PROPERTIES>\r\n"
            + "         <HEAP_TABLE/>\r\n" + "      </PHYSICAL_PROPERTIES>\r\n" + "   </RELATIONAL_TABLE>\r\n"
            + "</TABLE>";

    /**
     * The key includes SEQUENCE, so logging the same changeset again stays unique as long as the
     * trigger numbers each new row.
     */
    private String PkSql = "ALTER TABLE %DATABASECHANGELOG%_ACTIONS ADD PRIMARY KEY (id,author,filename,sequence);";

    /**
     * These five change objects are filled once in the constructor and reused both for executor
     * output and for direct SQL generation.
     */
    private final CreateOracleSxmlChange CreateorUpdateLogTableChange = new CreateOracleSxmlChange();

    private final CreateTriggerChange CreateorUpdateLogTableTriggerChange = new CreateTriggerChange();

    private final RunOracleScriptChange UpdateLogDataChange = new RunOracleScriptChange();

    private final RunOracleScriptChange CreatePkChange = new RunOracleScriptChange();

    private final CreateOracleSxmlChange CreateorUpdateLogViewChange = new CreateOracleSxmlChange();

    /**
     * Supplies the changelog table name, the JDBC connection and the dialect used to generate SQL
     * from the change objects.
     */
    private Database database = null;

    /**
     * The templates must be substituted before they are handed to the change objects, because
     * setSource receives the already-bound strings. With a changelog table named
     * DATABASECHANGELOG, the objects become DATABASECHANGELOG_ACTIONS,
     * DATABASECHANGELOG_ACTIONS_TRG and DATABASECHANGELOG_DETAILS.
     */
    public ActionLogTableManager(Database database) {
        this.database = database;

        // replace database changelog tablename
        delLogRecordComment = delLogRecordComment.replaceAll("%DATABASECHANGELOG%",
                database.getDatabaseChangeLogTableName());
        addLogRecordComment = addLogRecordComment.replaceAll("%DATABASECHANGELOG%",
                database.getDatabaseChangeLogTableName());
        LogTriggerSource = LogTriggerSource.replaceAll("%DATABASECHANGELOG%",
                database.getDatabaseChangeLogTableName());
        LogViewsource = LogViewsource.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        MergeSql = MergeSql.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        LogTableSource = LogTableSource.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        PkSql = PkSql.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());

        // set the creation change objects
        CreateorUpdateLogTableChange.setSource(LogTableSource);
        CreateorUpdateLogTableChange.setObjectName(
                "%DATABASECHANGELOG%_ACTIONS".replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName()));
        CreateorUpdateLogTableChange.setObjectType("TABLE");
        CreateorUpdateLogTableTriggerChange.setSource(LogTriggerSource);
        CreateorUpdateLogTableTriggerChange.setObjectType("TRIGGER");
        CreateorUpdateLogTableTriggerChange.setObjectName("%DATABASECHANGELOG%_ACTIONS_TRG"
                .replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName()));
        CreateorUpdateLogViewChange.setSource(LogViewsource);
        CreateorUpdateLogViewChange
                .setObjectName("%DATABASECHANGELOG%_DETAILS".replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName()));
        CreateorUpdateLogViewChange.setObjectType("VIEW");

        // The merge and primary key are passed as literal SQL text rather than as SXML object
        // definitions.
        UpdateLogDataChange.setSource(MergeSql);
        UpdateLogDataChange.setSourceType("STRING");
        CreatePkChange.setSource(PkSql);
        CreatePkChange.setSourceType("STRING");

    }

    /**
     * Generates the view DDL and runs only its first statement on the given connection. Any
     * failure is logged and reported to the UI with the BAD_VIEW_PERMISSION message instead of
     * being thrown, so the caller carries on without the view.
     */
    public void createLogView(Connection con, ScriptRunnerContext ctx) {
        Sql[] sql = null;
        String sqlToRun = null;
        try {
            sql = SqlGeneratorFactory.getInstance().generateSql(CreateorUpdateLogViewChange, database);
            sqlToRun = sql[0].toSql();

            // run query
            QueryUtils.runSqlReturnResult(sqlToRun, con);

        } catch (Exception e) {
            LiquibaseActions.log(e, ActionLogTableManager.class);
            Scope.getCurrentScope().getUI()
                    .sendMessage(MessageFormat.format(Messages.getString("BAD_VIEW_PERMISSION"), e.getMessage()));

        }

    }

    /**
     * Builds or upgrades the action table. The order is table, then merge for older layouts, then
     * primary key, then trigger. The view is added only on the logging-executor path; on the JDBC
     * path it is left to createLogView.
     */
    public void createUpdateLogTable() throws DatabaseException, ProcessFailedException {

        // Casts to JdbcConnection to reach the raw JDBC connection that QueryUtils and DBUtil run
        // against.
        Connection con = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
        Sql[] sql = null;
        boolean create = false;

        // generate sql statement
        String sqlToRun = null;

        try {

            // do we need to create this table
            if (!LiquibaseActions.getConfig().getCreateActionTable()) {
                return;
            }

            // see about creating the action log table

            DBUtil dbUtil = DBUtil.getInstance(con);

            // Counts the actions table's columns in the current schema's dictionary; the result
            // comes back as a string.
            String cols = dbUtil
                    .executeReturnOneCol(
                            "select count(*) from user_tab_columns where table_name='%DATABASECHANGELOG%_ACTIONS' "
                                    .replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName()));

            // Seven columns matches the layout in LogTableSource, so the table counts as current
            // and no DDL is run.
            if (cols != null && Integer.parseInt(cols) == 7) {
                LiquibaseActions.getConfig().setCreateActionTable(false);
                return;
            }

            // Zero columns means the table does not exist yet. Any other count means an older
            // layout, so create stays false and the merge runs; for example, "5" gives
            // create=false.
            if (Integer.parseInt(cols) == 0) {
                create = true;
            } else {
                create = false;
            }

            // In Liquibase, a LoggingExecutor writes SQL to output instead of running it, so this
            // branch only emits script text.
            Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);

            // On this path each change is handed to the executor in turn, and there is no
            // drop-on-failure cleanup.
            if (exec instanceof LoggingExecutor) {
                exec.execute(this.CreateorUpdateLogTableChange);
                if (!create) {
                    exec.execute(this.UpdateLogDataChange);

                }
                exec.execute(this.CreatePkChange);
                exec.execute(this.CreateorUpdateLogTableTriggerChange);
                exec.execute(this.CreateorUpdateLogViewChange);
            } else {
                sql = SqlGeneratorFactory.getInstance().generateSql(CreateorUpdateLogTableChange, database);

                // An empty result from the generator is treated as a lack of permission to build
                // the table.
                if (sql.length == 0) {
                    throw new DatabaseException(Messages.getString("BAD_PERMISSION"));
                }
                sqlToRun = sql[0].toSql();

                // run query
                QueryUtils.runSqlReturnResult(sqlToRun, con);

                // Seeding runs only when an existing table was altered, because a new table has no
                // rows to fill.
                if (!create) {

                    // seed the data into the new action table
                    sql = SqlGeneratorFactory.getInstance().generateSql(UpdateLogDataChange, database);
                    sqlToRun = sql[0].toSql();

                    // run query
                    QueryUtils.runSqlReturnResult(sqlToRun, con);
                }

                // If adding the key fails, the table is dropped so the next call sees 0 columns
                // and rebuilds everything. Errors from the drop are suppressed, and the original
                // exception is rethrown.
                try {
                    // create the primary key
                    sql = SqlGeneratorFactory.getInstance().generateSql(CreatePkChange, database);
                    sqlToRun = sql[0].toSql();

                    // run query
                    QueryUtils.runSqlReturnResult(sqlToRun, con);

                } catch (Exception e) {
                    try {
                        // clean up the table if there was an error so next time
                        // we will generate everything
                        QueryUtils.runSqlReturnResult(
                                "drop table %DATABASECHANGELOG%_ACTIONS".replaceAll("%DATABASECHANGELOG%",
                                        database.getDatabaseChangeLogTableName()),
                                con);
                    } catch (Exception dropE) {
                        // hide error
                    }
                    throw e;
                }

                // A trigger failure also drops the table. The error is then wrapped in
                // ProcessFailedException, named after the top stack frame's method, which the
                // outer catch does not intercept.
                try {

                    // create the log table trigger
                    sql = SqlGeneratorFactory.getInstance().generateSql(CreateorUpdateLogTableTriggerChange, database);
                    sqlToRun = sql[0].toSql();

                    // run query
                    QueryUtils.runSqlReturnResult(sqlToRun, con);

                } catch (Exception e) {
                    try {
                        // clean up the table if there was an error

                        QueryUtils.runSqlReturnResult(
                                "drop table %DATABASECHANGELOG%_ACTIONS".replaceAll("%DATABASECHANGELOG%",
                                        database.getDatabaseChangeLogTableName()),
                                con);
                    } catch (Exception dropE) {
                        // hide error
                    }
                    throw new ProcessFailedException(e, e.getStackTrace()[0].getMethodName());

                }

            }

            // success set to false so it doesnt keep trying
            LiquibaseActions.getConfig().setCreateActionTable(false);

        } catch (DatabaseException e) {
            // Only DatabaseException is logged here before being rethrown; a
            // ProcessFailedException passes through unlogged.
            LiquibaseActions.log(e, ActionLogTableManager.class);
            throw e;
        }

    }

    /**
     * Returns the stored SXML for one changeset, joined across every row the query returns. It
     * returns an empty string when no rows match and null as soon as a row holds a null CLOB, even
     * after earlier rows were appended.
     */
    public String getActionFromActionLog(String changeId, String author, String filename) throws ProcessFailedException {

        Connection conn = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
        // The query text is looked up by the key actionLogSxmlQuery for this connection; its three
        // binds are id, author and filename, in that order.
        String actionLogSxmlQuery = QueryUtils.getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();

        StringBuilder sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String s = null;

        try {
            // always check and create action log table if necessary
            createUpdateLogTable();

            // get log entries using a prepared statement
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            stmt.setString(1, changeId);
            stmt.setString(2, author);
            stmt.setString(3, filename);
            rs = stmt.executeQuery();

            // while there are chunks append them
            while (rs.next()) {
                Clob sxml = rs.getClob(1);
                if (sxml == null) {
                    // Returning here still runs the finally block, which closes the result set and
                    // statement.
                    return null;
                } else {
                    sb.append(LiquibaseStringUtils.clobToString(sxml));
                }
            }

            // return full string
            s = sb.toString();

            return s;

        } catch (Exception e) {
            LiquibaseActions.log(e, ActionLogTableManager.class);
            // A ProcessFailedException from createUpdateLogTable is rethrown as is, while other
            // exceptions are wrapped.
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            }
            throw new ProcessFailedException(e, e.getStackTrace()[0].getMethodName());

        } finally {
            // Errors from closing the result set are ignored.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                // do nothing
            }
            // A close failure on the statement throws from the finally block, which replaces any
            // result or exception already on its way out.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                throw new ProcessFailedException(e, e.getStackTrace()[0].getMethodName());
            }
        }

    }

    /**
     * Returns null for statements that are not AbstractOracleStatement. The Liquibase parameter
     * action then decides the path: rollback builds a delete, update builds an insert block, and
     * any other value throws. sqltorun is used only on the update path.
     */
    public String getActionLogSql(SqlStatement statement, String sqltorun) throws DatabaseException {
        StringBuilder sb = new StringBuilder();
        AbstractOracleStatement st = null;
        // Cast SqlStatement
        if (!(statement instanceof AbstractOracleStatement)) {
            return null;
        } else if ("rollback".equals(LiquibaseActions.getLbParameter("action"))) {
            // Creates the statement to process the rollback logging
            st = (AbstractOracleStatement) statement;
            sb.append(genRollbackActionLogging(st.getId(), st.getAuthor(), st.getFile()));
            // Creates the statement to process the update logging
        } else if ("update".equals(LiquibaseActions.getLbParameter("action"))) {
            st = (AbstractOracleStatement) statement;
            // The statement's object type and name are passed to DbmsMetaUtils.getObjectFromDb on
            // the raw connection, and its result is logged as the SXML column.
            sb.append(genActionLoggingSql(st.getId(), st.getAuthor(), st.getFile(), sqltorun,
                    DbmsMetaUtils.getObjectFromDb(
                            ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), st.getObjectType(),
                            st.getObjectName())));
        } else {
            throw new DatabaseException("getActionLog unknown workflow path");
        }
        return sb.toString();
    }

    // doubles single quotes so the value can sit inside a quoted sql literal
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds an anonymous PL/SQL block that inserts one log row. The SQL and SXML are
     * Base64-encoded in Java and decoded in the database, so text with quotes or line breaks can
     * sit inside a literal.
     */
    private String genActionLoggingSql(String id, String author, String filename, String actions, String sxml)
            throws DatabaseException {
        try {
            StringBuilder sb = new StringBuilder();
            Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);

            id = escapeSqlLiteral(id);
            author = escapeSqlLiteral(author);
            filename = escapeSqlLiteral(filename);

            String rawAction = "";
            String rawSxml = "";

            // base 64 encode entire string
            if (actions != null) {
                // The bytes come from the JVM default charset and are turned back into text with
                // utl_raw.cast_to_varchar2 in the database.
                rawAction = new String(Base64.getEncoder().encode(actions.getBytes()));
            }
            if (sxml != null) {
                rawSxml = new String(Base64.getEncoder().encode(sxml.getBytes()));
            }

            // comment for logging

            sb.append(addLogRecordComment);

            sb.append("\n DECLARE ");
            sb.append("\n id varchar2(200) := '" + id + "';");
            sb.append("\n rawAction clob;");
            sb.append("\n rawSxml clob;");
            sb.append("\n myrow varchar2(2000);");
            sb.append("\n action clob := '';");
            sb.append("\n sxml clob := '';");
            // The deployment id comes from the changelog history service, so every row logged in
            // one run shares it.
            sb.append("\n dep varchar2(200) := '"
                    + ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database).getDeploymentId()
                    + "';");
            sb.append("\n author varchar2(255) := '" + author + "';");
            sb.append("\n filename varchar2(255) := '" + filename + "';");

            // prepared sql statements
            sb.append("\n insertlog varchar2(200) := "
                    + "'insert into %DATABASECHANGELOG%_ACTIONS (id,author,filename,sql,sxml,deployment_id) " + "values "
                    + "(:id,:author,:filename,:action,:sxml,:dep) returning rowid into :out';");

            sb.append("\n updateaction varchar2(200) := ");
            sb.append("'update %DATABASECHANGELOG%_ACTIONS " + "set sql = sql ||:action " + "where rowid = :myrow ';");

            sb.append("\n updatesxml varchar2(200) := ");
            sb.append("'update %DATABASECHANGELOG%_ACTIONS " + "set sxml = sxml ||:sxml " + "where rowid = :myrow ';");

            // main body log statements
            sb.append("\n begin ");

            // When actions is null, the block only assigns an empty string, and no row is
            // inserted.
            if (actions == null) {
                sb.append("\n action := '';");
            } else {

                // check if it will fit into anonymous block
                if (rawAction.length() >= 32000 || rawSxml.length() >= 32000) {

                    // split string into piece to avoid size limit

                    List<String> actionchunks = LiquibaseStringUtils.splitString(rawAction, 32000);
                    List<String> sxmlchunks = LiquibaseStringUtils.splitString(rawSxml, 32000);
                    boolean first = true;

                    // The first action piece inserts the row while sxml is still empty. Each later
                    // piece appends to SQL through updateaction, using the rowid saved in myrow.
                    for (String piece : actionchunks) {

                        sb.append("\n rawAction := '" + piece + "';");
                        sb.append(
                                "\n action := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(rawAction)));");

                        if (first) {
                            sb.append(
                                    "\n execute immediate insertlog using id,author,filename,action,sxml,dep returning into myrow;");
                            first = false;

                        } else {
                            sb.append("\n execute immediate updateaction using action,myrow;");
                        }
                    }

                    // process sxml in chunks as well
                    for (String piece : sxmlchunks) {

                        sb.append("\n rawSxml := '" + piece + "';");
                        sb.append(
                                "\n sxml := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(rawSxml)));");
                        sb.append("\n execute immediate updatesxml using sxml,myrow;\n");
                    }

                } else {
                    // just insert all the log data if the size is fine
                    if (rawAction.length() > 0) {
                        sb.append(
                                "\naction := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{"
                                        + rawAction + "}')));");

                    }

                    if (rawSxml.length() > 0) {
                        sb.append("\nsxml := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{"
                                + rawSxml + "}')));");
                    }
                    sb.append(
                            "\n execute immediate insertlog using id,author,filename,action,sxml,dep returning into myrow;");

                }

            }

            sb.append("\nend;");

            // a logging executor needs the block terminator in its output
            if (exec instanceof LoggingExecutor) {
                sb.append("\n" + "/        --" + "\n");
            }

            // This fills the placeholder left in the insertlog and update templates.
            return sb.toString().replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());

        } catch (Exception e) {
            LiquibaseActions.log(e, ActionLogTableManager.class);
            throw e;
        }
    }

    /**
     * Deletes only the row with the highest SEQUENCE for the changeset, undoing the latest logging
     * of it. For example, with sequences 0, 1 and 2, row 2 is removed and the rest stay.
     */
    private String genRollbackActionLogging(String id, String author, String filename) {

        StringBuilder sb = new StringBuilder();

        id = escapeSqlLiteral(id);
        author = escapeSqlLiteral(author);
        filename = escapeSqlLiteral(filename);

        // The escaped values appear in both the outer filter and the subquery, so both match the
        // same changeset.
        sb.append("delete from " + database.getDatabaseChangeLogTableName() + "_ACTIONS");
        sb.append(" where id = '" + id + "' and filename = '" + filename);
        sb.append("' and author ='" + author + "' and sequence = (select Max(sequence) from ");
        sb.append(database.getDatabaseChangeLogTableName() + "_ACTIONS where id = '");
        sb.append(id + "' and filename = '" + filename + "' and author ='" + author + "')");

        return sb.toString();

    }

}
