/*
 * Runs a submitted SQL script against one database connection and streams each statement's outcome
 * through a SQLResponseWriter. executeScript builds a single ScriptRunnerContext and shares it
 * across every process, request and command. That context holds the output stream, the variable
 * map, the substitution map and the last DML counts. Control goes from processes to requests, then
 * to the commands parsed from the request text. processCmd sends each command to ScriptRunner, to
 * a paginated JDBC query or to a JDBC call, and wraps the outcome or any exception in an SQLResult
 * for the writer. Result and bind resources are closed after each command, and the command
 * registry caches are cleared when the script finishes.
 */
package oracle.dbtools.restsql.runner;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.jdbc.JDBCConnections;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.http.servlet.ImmutableHttpServletRequest;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.oracle.sql.BLOB;
import oracle.dbtools.raptor.datatypes.oracle.sql.CLOB;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.JSONWrapBufferedOutputStream;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.Substitution;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.rest.requests.ImplicitParameter;
import oracle.dbtools.rest.resource.pagination.jdbc.PaginationSyntax;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.SQLCmd;
import oracle.dbtools.rest.script.model.SQLCmdImpl;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.SQLResult;
import oracle.dbtools.rest.script.model.SQLResultImpl;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.rest.script.model.substitution.SQLSubVariable;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.util.BindUtil;
import oracle.dbtools.restsql.util.binds.BatchDataValueBindConverter;
import oracle.dbtools.restsql.util.binds.CommonBindConverter;
import oracle.dbtools.restsql.util.binds.DataValueBindConverter;

import org.apache.commons.io.output.NullOutputStream;

public class SQLExecutor {
    /**
     * Supplies the connection, statement builders, pagination helper, JDBC factory and logger used
     * by every execution path; all work runs on sqlDeps.conn.
     */
    private final SQLDependencies sqlDeps;
    /**
     * Encoding name handed to ScriptRunnerContext.setOutputEncoding when a context is set up.
     */
    static final String UTF_8 = "UTF-8";
    static final boolean SCN_ENABLED = false;
    public SQLExecutor(SQLDependencies sqlDeps) {
        this.sqlDeps = sqlDeps;
    }
    
    /**
     * Executes a script. Each SQLProcess is executed in turn until no more SQLProcess are
     * to be processed.
     * @param script - the script to execute
     * @param writer - the response writer    
     * @param httpRequest
     * @param httpResponse
     */
    public void executeScript(final Script script, final SQLResponseWriter writer, final HttpServletRequest httpRequest, final HttpServletResponse httpResponse) throws IOException {
        OutputStream out = writer.getOut();
        // When the response format turns output off, ScriptRunner output is discarded, but the
        // writer still receives startScript and endScript and its own stream is still flushed per
        // process.
        if(!script.getResponseFormat().getResponse()) {
            out = NullOutputStream.NULL_OUTPUT_STREAM;
        }
        // One context serves the whole script, so bind variables and substitution values set by
        // one command stay visible to later commands and processes.
        final ScriptRunnerContext context = setupScriptContext(out);
        try{
            writer.startScript(script);
            for (SQLProcess process : script) {
                executeSQLProcess(process, context, writer, httpRequest, httpResponse);
            }
        } finally {
            // The caches are cleared even when a process throws; in that case endScript below is
            // skipped.
            CommandRegistry.clearCaches(sqlDeps.conn, context);
        }
        writer.endScript(script);
    }
    
    
    
    /**
     * Each SQLProcess is made up of a sequence of SQLRequests. Each SQLRequest
     * is wrapped into a SQLCommand object which represents preparse and postparse information
     * associated with the execution of the SQL.
     * @param sqlProcess - SQLProcess to be executed.
     * @param context - the ScriptRunner context.
     * @param writer - the response writer
     * @param httpRequest 
     * @param httpResponse 
     */
    void executeSQLProcess(final SQLProcess sqlProcess, final ScriptRunnerContext context, final SQLResponseWriter writer, final HttpServletRequest httpRequest, final HttpServletResponse httpResponse) throws IOException {
        try{
            writer.startSQLProcess();
            for (final SQLRequest sqlReq : sqlProcess) {
                // A BATCH request becomes one synthetic command; any other request is parsed as
                // script text, and a request with an empty SQL list is skipped without any writer
                // calls.
                if(sqlReq.getRequestType() == SQLRequest.RequestType.BATCH) {
                    executeSQLRequestBatchStatements(sqlReq, sqlProcess, context, writer, httpRequest, httpResponse);
                }
                else if(sqlReq.getSQLs().size() > 0) {
                    executeSQLRequestsScript(sqlReq, sqlProcess, context, writer, httpRequest, httpResponse);
                }
            }
            writer.endSQLProcess();
        }catch(IOException ioe) {
            // problem writing response - cannot recover
            handleTopErrors(ioe);
        } finally {
            writer.getOut().flush();
        }
    }
        
    
    private void executeSQLRequestBatchStatements(final SQLRequest sqlReq, final SQLProcess sqlProcess, final ScriptRunnerContext context, final SQLResponseWriter writer, final HttpServletRequest httpRequest, final HttpServletResponse httpResponse) throws IOException {
        // The command is typed as a SQL INSERT with DML results, so getExecutionType skips the
        // query and JDBC branches and routes it to SCRIPTRUNNER because the request type is BATCH.
        ISQLCommand sqlCommand = new SQLCommand(SQLCommand.StmtType.G_C_SQL, SQLCommand.StmtSubType.G_S_INSERT, SQLCommand.StmtResultType.G_R_DML, true, Restricted.Level.NONE);
        sqlCommand.setBatchStatements(sqlReq.getSQLs());
        // processCmd reads the modified SQL of every command, so the batch command gets empty
        // text; the real statements travel in setBatchStatements.
        sqlCommand.setSQLOrig("");
        sqlCommand.setModifiedSQL("");
        SQLCmd sqlCmd = new SQLCmdImpl.Builder(sqlCommand).stmtCount(1).build();
        processCmd(sqlCmd, sqlReq, sqlProcess, context, writer, httpRequest, httpResponse);
    }
    
    
    private void executeSQLRequestsScript(final SQLRequest sqlReq, final SQLProcess sqlProcess, final ScriptRunnerContext context, final SQLResponseWriter writer, final HttpServletRequest httpRequest, final HttpServletResponse httpResponse) throws IOException {
        
        // Only the first entry of getSQLs is read here; it can hold several statements, which the
        // parser returns one at a time.
        String script = sqlReq.getSQLs().get(0);
        ScriptParser parser = getScriptParser(script);
        int stmtCount = 0;
        ISQLCommand sqlCommand = null;
        while((sqlCommand = parser.next())!=null){
            // stmtCount numbers the parsed statements from 1 within this request, so a script of
            // three statements yields commands numbered 1, 2 and 3.
            ++stmtCount;
            SQLCmd sqlCmd = new SQLCmdImpl.Builder(sqlCommand).stmtCount(stmtCount).build();
            processCmd(sqlCmd, sqlReq, sqlProcess, context, writer, httpRequest, httpResponse);
            // Once a command sets the exit flag on the shared context, the remaining statements of
            // this script text are not run.
            if (context.getExited()) {
                break;
            }
        }
    }
        
    private void processCmd(final SQLCmd sqlcmd, final SQLRequest sqlReq, final SQLProcess sqlProcess, final ScriptRunnerContext scriptContext, final SQLResponseWriter writer, final HttpServletRequest httpRequest, final HttpServletResponse httpResponse) throws IOException{
            
            ((JSONWrapBufferedOutputStream)scriptContext.getOutputStream()).newStmt();
            // Clearing the DML result keeps counts left by the previous command from being
            // reported for this one.
            scriptContext.setDMLResult(null);
            SQLResult result = null;
            ExecutionType executionType = ExecutionType.SCRIPTRUNNER;
            try{
                try{
                    String sql = sqlcmd.getSQLCommand().getModifiedSQL();
                    // The rewritten SQL is stored back into the command, so whichever path runs
                    // below sees the rewritten text.
                    if(sqlReq.getBinds().size() > 0) {
                        sql = BindUtil.changeBindByIndexToBindByName(sql);
                        sqlcmd.getSQLCommand().setModifiedSQL(sql);
                    }
                    // executionType starts as SCRIPTRUNNER so that endSQLCmd still receives a
                    // value if anything fails before this assignment completes.
                    executionType = getExecutionType(sqlcmd.getSQLCommand(), sqlReq);   
                    writer.startSQLCmd(sqlcmd, sqlReq, sqlProcess, scriptContext, executionType);
                    switch(executionType) {
                        case ORDSCALL:
                            result = ordsJDBCCall(sqlcmd, sqlReq, scriptContext, writer, httpRequest, httpResponse);
                            break;
                        case ORDSQUERY:
                            result = ordsQuery(sqlcmd, sqlReq, scriptContext, httpRequest);
                            break;
                        case SCRIPTRUNNER:
                            result = scriptRunner(sqlcmd, sqlReq, scriptContext, writer, httpRequest, httpResponse);
                            break;
                        // The enum has only the three constants handled above; the default branch
                        // also takes the ScriptRunner path.
                        default:
                            result = scriptRunner(sqlcmd, sqlReq, scriptContext, writer, httpRequest, httpResponse);
                   }
                }catch (Exception e) {
                    // Any exception from startSQLCmd or the chosen path becomes a failed result,
                    // so endSQLCmd reports it and the loop goes on to the next command instead of
                    // aborting.
                    result = new SQLResultImpl.Builder().throwable(e).build();
                } finally{
                    writer.endSQLCmd(sqlcmd, result, sqlReq, scriptContext, httpRequest, executionType);
                }
            } finally {
                // The result, which owns any open result set or call, is closed first, then any
                // stream-like values held by the binds; both steps run even if endSQLCmd throws.
                Closeables.close(result);
                closeBinds(sqlReq, result, scriptContext);
            }
    }
    
    // Close any DataValue that hold results outside of the JDBC result ie. InputStream for BLOB
    private void closeBinds(SQLRequest sqlRequest, SQLResult sqlResult, ScriptRunnerContext scriptContext) {
        // Each request bind is looked up either in the JDBC call results by its name or, when
        // there are none, in the ScriptRunner variable map by its upper-cased name.
        DataValue resultDataValue = null;
        for(SQLBind sqlBind : sqlRequest.getBinds()){
            try{
                
                if(sqlResult.getCallResult() != null) {
                    resultDataValue = (DataValue) sqlResult.getCallResult().get(sqlBind.getName());
                }
                else if(scriptContext.getVarMap() != null) {
                    Bind bind = scriptContext.getVarMap().get(sqlBind.getName().toUpperCase());
                    resultDataValue = null;
                    if(bind != null) {
                        resultDataValue = bind.getDataValue();
                    }
                }

                if(resultDataValue != null) {
                    // Only values whose JDBC form is AutoCloseable, such as a LOB stream, are
                    // closed here; plain values are left alone.
                    Object  resultObj = resultDataValue.getTypedValue(oracle.dbtools.raptor.datatypes.ValueType.JDBC);
                    if(resultObj instanceof AutoCloseable) {
                        Closeables.close(resultObj);
                    }
                }                
            }catch (Throwable t) {
                // Failures are logged at fine level and the loop continues, so one bad bind does
                // not stop the others from being closed.
                sqlDeps.log.fine(t);
            }
        }
    }
    
    
    /**
     * Order decides the path. SQL*Plus commands always use ScriptRunner and queries always go to
     * ORDSQUERY, whatever their binds. A query with a connection-typed bind therefore takes the
     * query path, not the call path. After that come JDBC commands, batch requests, complex binds
     * and JDBC emulation.
     */
    private ExecutionType getExecutionType(ISQLCommand sqlcmd, SQLRequest sqlReq) {
        ExecutionType executionType = ExecutionType.SCRIPTRUNNER;

        if(sqlcmd.getStmtType() == SQLCommand.StmtType.G_C_SQLPLUS) {
            executionType = ExecutionType.SCRIPTRUNNER;
        }
        else if(sqlcmd.getResultsType() == SQLCommand.StmtResultType.G_R_QUERY) {
            executionType = ExecutionType.ORDSQUERY;
        }
        else if(sqlcmd.getStmtType() == SQLCommand.StmtType.G_C_JDBC) {
            executionType = ExecutionType.ORDSCALL;
        }
        // batch statements are executed by ScriptRunner.
        else if(hasBatchStatements(sqlReq)) {
            executionType = ExecutionType.SCRIPTRUNNER;
        }
        else if(hasComplexDataValues(sqlReq.getBinds())) {
            executionType = ExecutionType.ORDSCALL; // complex datatypes e.g. Struct
        }
        else if(sqlReq.getEmulateType() == SQLRequest.EmulateType.JDBC){
            executionType = ExecutionType.ORDSCALL;
        }
        else {
            executionType = ExecutionType.SCRIPTRUNNER;// use ScriptRunner
        }
        return executionType;
    }
    
    
    private boolean hasBatchStatements(SQLRequest sqlReq) {
        if(sqlReq.getRequestType() == SQLRequest.RequestType.BATCH) {
            return true;
        }
        return false;
    }
    
    /**
     * Executes SQL statements using the ScriptRunner
     * @param sqlcmd {@link SQLCmd} 
     * @param sqlReq {@link SQLRequest} 
     * @param scriptContext {@link ScriptRunnerContext}
     * @param writer {@link SQLResponseWriter}
     * @param httpRequest {@link HttpServletRequest}
     * @param httpResponse {@link HttpServletResponse}
     * @return {@link SQLResult} depending on the execution type a result set maybe returned.
     * @throws IOException 
     */
    private SQLResult scriptRunner(final SQLCmd sqlcmd, final SQLRequest sqlReq, final ScriptRunnerContext scriptContext, final SQLResponseWriter writer, final HttpServletRequest httpRequest, final HttpServletResponse httpResponse) throws IOException {
        SQLResult result = null;
        try {
            try{
                // A new runner is created for each command but shares the context's output stream,
                // variables and connection.
                ScriptRunner runner = new ScriptRunner(sqlDeps.conn, scriptContext.getOutputStream(), scriptContext);
                // Binds and substitution values are installed before run so the statement can
                // resolve them; substitution names are added again for every command.
                addBindsToScriptRunnerContext(scriptContext, sqlReq);
                addSubstitutionToScriptRunnerContext(scriptContext,sqlReq);
                runner.run(sqlcmd.getSQLCommand());
                int[] dmlResults = scriptContext.getDMLResult();
                // The DML counts are read from the shared context right after run, which
                // processCmd cleared beforehand, so they belong to this command alone.
                result = new SQLResultImpl.Builder().dmlResults(dmlResults).resultState(SQLResultImpl.ResultState.SUCCESSFUL).build();
            }catch(Throwable t) {
                // Throwable is caught, so even an Error from the runner becomes a failed result
                // rather than leaving the method.
                result = new SQLResultImpl.Builder().throwable(t).build();
            }
        } finally{
        }
        return result;
    }
    
    
    private void addSubstitutionToScriptRunnerContext(ScriptRunnerContext scriptContext, final SQLRequest sqlReq){
        
        for(SQLSubVariable subVar : sqlReq.getSubVars()) {
            // Names are upper-cased before insertion, so two variables differing only in case
            // collapse to one entry, and the later one wins.
            scriptContext.getMap().put(subVar.getName().toUpperCase(), subVar.getValue());
        }
        
    }
    
    
    
    /**
     * This method call a query directly to ORDS, optionally processing bind variables.
     * @param sqlcmd - the SQLCommand object created from the parsing of the SQLRequest object. 
     * @param sqlReq - the SQLRequest object created from parsing the request.
     * @param scriptContext - the ScriptRunner context object that encapsulates a number of objects required for the execution.
     * @param httpRequest - the http request passed in with the original request to the Runner.
     * @return - an SQLResult object based on either a successful or unsuccessful execution.
     * @throws ServletException
     * @throws IOException
     * @throws SQLException 
     */
    public SQLResult ordsQuery(final SQLCmd sqlcmd, final SQLRequest sqlReq, final ScriptRunnerContext scriptContext, final HttpServletRequest httpRequest) throws ServletException, IOException, SQLException {
        SQLResult result = null;
        BindableQuery query = null;
        ResultSet rs = null;
        // Substitution runs before getModifiedSQL is read below, so the query text includes
        // substituted values; a substitution failure is only logged and the query runs with the
        // text as it stands.
        substitution(sqlcmd.getSQLCommand(), scriptContext);
        try{
            try{
                String sql = procesSCN(sqlReq,sqlcmd.getSQLCommand().getModifiedSQL());
                final Statement.Builder b = sqlDeps.stmts.query().append(sql);
                for(SQLBind bind : sqlReq.getBinds()) {
                    b.parameter(bind.getName(), bind.getDataType(), bind.getAccess());
                }
                // The pagination context is attached as an attribute to a modified copy of the
                // request; the cast requires an ImmutableHttpServletRequest, and any other type
                // ends up as a failed result below.
                final PaginationContext pc = new SQLPaginationContext.Builder().limit(sqlReq.getLimit().longValue()).itemOffset(sqlReq.getOffset().longValue()).build(); 
                final ImmutableHttpServletRequest httpReq = (ImmutableHttpServletRequest)httpRequest;
                final ImmutableHttpServletRequest request = httpReq.modify().addAttribute(PaginationContext.class.getName(), pc).build();
                Statement stmt = b.build();
                PaginationMetadata pm = null;
                // Without a limit and an offset the query runs unpaginated; otherwise the
                // request's own pagination metadata is used both to rewrite the statement and to
                // start pagination.
                if((sqlReq.getLimit() == SQLRequest.NOLIMIT) && (sqlReq.getOffset() == SQLRequest.NOOFFSET)){
                    pm = PaginationMetadata.NOT_PAGINATED;    
                }
                else {
                    pm = sqlReq.getPaginationMetadata();
                }
                PaginationState  state = null;
                // The statement is wrapped for pagination before the JDBC query is created from
                // it, so the executed SQL is the paginated form.
                stmt = sqlDeps.pagination.paginate(stmt,pm);
                 
                state = sqlDeps.pagination.startPagination(request, pm);
                query = sqlDeps.jdbc.query(sqlDeps.conn, stmt);
                // The bound values merge the request binds, the SQL*Plus variables and the
                // pagination row parameters; see getAllBindsAndValues for their precedence.
                query.bind(getAllBindsAndValues(sqlReq,scriptContext,httpRequest));
                rs = query.executeQuery();
                // The result set is left open; the SQLResult owns it and the query, and processCmd
                // closes them after the writer has consumed the rows.
                result = new SQLResultImpl.Builder().resultOwner(query).resultSet(rs).paginationState(state).build();
            } catch (Throwable t) {
                // query and rs may be null here, depending on how far execution got before the
                // failure.
                result = new SQLResultImpl.Builder().resultOwner(query).resultSet(rs).throwable(t).build();
            }
            return result;
        } finally{
        }
    }
  
    
    private void substitution(final ISQLCommand sqlcmd, final ScriptRunnerContext scriptContext){
        try {
            Substitution sub = new Substitution(scriptContext);
            sub.replaceSubstitution(sqlcmd);
        }catch(Substitution.SubstitutionException se) {
            sqlDeps.log.warning("problem using substitution");
            sqlDeps.log.warning(se);
        }
    }
    
    private SQLResult ordsJDBCCall(final SQLCmd sqlCmd, final SQLRequest sqlReq, final ScriptRunnerContext scriptContext, final SQLResponseWriter writer, final HttpServletRequest httpRequest, final HttpServletResponse httpResponse) throws ServletException, IOException, SQLException {
        SQLResult sqlResult = null;
        BindableCall call = null;
        BindableCallResults result = null;
        try{

            final Statement.Builder b = sqlDeps.stmts.jdbc().append(sqlCmd.getSQLCommand().getModifiedSQL());
            for(final SQLBind bind : sqlReq.getBinds()) {
                b.parameter(bind.getName(), bind.getDataType(), bind.getAccess());               
            }
            final Statement stmt = b.build();
            call = sqlDeps.jdbc.call(sqlDeps.conn, stmt);

            final Map<String,Object> allBinds = new HashMap<>();

            // SQL*Plus variables are collected first so that request binds with the same name,
            // added later, override them.
            allBinds.putAll(getSQLPlusVarBinds(scriptContext));

            if(sqlReq.getBinds().size() > 0) {
                // For batch binds, each converted row map is bound and queued with batch(), and
                // only those maps are bound. When the request has no binds at all, call.bind is
                // not invoked.
                if(BindUtil.hasBatchBinds(sqlReq)) {
                    List<Map<String,DataValue>> maps = new BatchDataValueBindConverter(sqlReq.getBinds()).convertToMaps();
                    for(Map<String,DataValue> map : maps) {
                        call.bind(map);
                        call.batch();          
                    }
                }
                else {
                    allBinds.putAll(new DataValueBindConverter(sqlReq.getBinds()).convertToMap());
                    call.bind(allBinds);
                }
            }

            // Execute runs once, after every batch row has been queued.
            result = call.execute();
            sqlResult = new SQLResultImpl.Builder().resultOwner(call).callResults(result).build();

        } catch (Throwable t) {
            // call and result may still be null if building the statement or creating the call
            // failed.
            sqlResult = new SQLResultImpl.Builder().resultOwner(call).callResults(result).throwable(t).build();
        }
        return sqlResult;
    }
   
    
 
    private ScriptRunnerContext setupScriptContext(OutputStream out) throws IOException {
        ScriptRunnerContext scriptContext = new ScriptRunnerContext();
        BufferedOutputStream bos = new BufferedOutputStream(out);
        // The encoding setter is called on the class, not on this context instance.
        ScriptRunnerContext.setOutputEncoding(UTF_8);
        scriptContext.setVerify(false);
        scriptContext.putProperty("script.runner.using.systemout", true);
        scriptContext.setSubstitutionOn(true);
        scriptContext.setJSONOutput(true);
        // Defaults to restriction level R4 and lowers it to NONE only for MySQL connections; if
        // that check fails, the error is logged and R4 stays.
        scriptContext.setRestrictedLevel(RunnerRestrictedLevel.Level.R4);
        try {
            if (JDBCConnections.isMySQL(this.sqlDeps.conn)) {
                scriptContext.setRestrictedLevel(RunnerRestrictedLevel.Level.NONE);
            }

        } catch (SQLException e) {
            this.sqlDeps.log.fine(e);
        }

        scriptContext.consumerRuning(true);
        // Output is buffered over the given stream; executeSQLProcess flushes the writer's stream
        // after each process.
        scriptContext.setOutputStreamWrapper(bos);
        scriptContext.putProperty("sqlplus.classic.mode", Boolean.FALSE);
        // Both formatter limits are static settings raised to the maximum so that ScriptRunner
        // output is not cut short.
        ResultSetFormatter.setMaxLines(Integer.MAX_VALUE);
        ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);        
        scriptContext.setCurrentConnection(sqlDeps.conn);
        return scriptContext;
    }
    
    
    
    private ScriptParser getScriptParser(String statement_text) throws IOException {
        // The text goes through UTF-8 bytes so the parser can read it as a character stream
        // without losing non-ASCII characters.
        InputStream in = new ByteArrayInputStream(statement_text.getBytes(StandardCharsets.UTF_8));
        return new ScriptParser(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    
    private Map<String, Object> getAllBindsAndValues(SQLRequest sqlReq, ScriptRunnerContext scriptContext, HttpServletRequest httpRequest) {
        Map<String,Object> allBinds = new HashMap<>();
        if(sqlReq.getBinds().size() > 0) {
            allBinds.putAll(new DataValueBindConverter(sqlReq.getBinds()).convertToMap());
        }
        
        Map<String,Object> sqlplusBinds = getSQLPlusVarBinds(scriptContext);
        for(String key : sqlplusBinds.keySet()) {
            // Request binds win over SQL*Plus variables of the same name because a variable is
            // added only when its key is absent.
            if(!allBinds.containsKey(key)) {
                allBinds.put(key, sqlplusBinds.get(key));
            }  
        } 
                
        // Pagination parameters come from the original request, not the modified copy made in
        // ordsQuery; they are merged last, so they override any bind with the same name.
        Map<String, Object> params = sqlDeps.pagination.paginationParameters(sqlReq.getPaginationMetadata(), httpRequest);
        
        // Both LIMIT syntaxes take a zero-based offset and a row count; the row number syntax takes
        // the first and last row numbers, from one. One row beyond the page is fetched, to show
        // whether more rows exist: with offset 20 and limit 10, LIMIT binds 20 and 11, row numbers
        // 21 and 31.
        boolean limitSyntax = sqlDeps.pagination.syntax() == PaginationSyntax.LIMIT
                || sqlDeps.pagination.syntax() == PaginationSyntax.LIMIT_WITH_OFFSET;
        // With the row number syntax, offset 0 and limit 25 bind first row 1 and last row 26.
        long firstRow = sqlReq.getOffset().longValue() + (limitSyntax ? 0 : 1);
        
        ImplicitParameter.ROW_OFFSET.asParameter().bind(params, firstRow);
        ImplicitParameter.ROW_COUNT.asParameter().bind(params, limitSyntax ? sqlReq.getLimit().longValue() + 1L : firstRow + sqlReq.getLimit().longValue());
        allBinds.putAll(params);
        return allBinds;
    }
    

    private String procesSCN(SQLRequest sqlReq, String sql) {
        return sql;
    }
    

    private void addBindsToScriptRunnerContext(final ScriptRunnerContext scriptContext, final SQLRequest sqlReq) {
        // Batch binds fill the batch variable map from the BATCH-process binds only; otherwise
        // ordinary binds fill the variable map. With neither, or when conversion yields null, the
        // context keeps its current map.
        if(BindUtil.hasBatchBinds(sqlReq)) {
            Map<String,List<DataValue>> batchList = new BatchDataValueBindConverter(sqlReq.getBinds(SQLBind.BindProcess.BATCH)).convertToMap();
            if(batchList != null) {
                scriptContext.setBatchVarMap(batchList);
            }
        }
        else if(sqlReq.getBinds().size() > 0) {
            Map<String, Bind> varMap = new CommonBindConverter(sqlReq.getBinds()).convertToMap();
            if(varMap != null) {
                scriptContext.setVarMap(varMap);
            }
        }
    }
    
    
    private void handleTopErrors(IOException exception) throws IOException {
        // The exception is rethrown unchanged to the caller of executeSQLProcess.
        throw exception;
    }
    
    private Map<String, Object> getSQLPlusVarBinds(ScriptRunnerContext scriptContext) {
        Map<String, Object> params = new HashMap<>();
        // This relies on getVarMap returning a non-null map; a NUMBER variable is passed as a
        // BigDecimal, or as null when it has no value.
        Map<String, Bind> varBinds = scriptContext.getVarMap();
        for (String varName : varBinds.keySet()) {
            final Bind bind = varBinds.get(varName);
            String value = bind.getValue();
            String type = bind.getType();
            // Keys are lower-cased with the root locale, so a variable named EMP_ID is bound as
            // emp_id regardless of the server's default locale.
            String bindKey = varName.toLowerCase(Locale.ROOT);
            if (type == null) {
                params.put(bindKey, bind.getDataValue());
            } else if (type.equalsIgnoreCase("NUMBER")) {
                // The text is trimmed before parsing, so a stored value of " 42 " becomes
                // BigDecimal 42; text that is not numeric throws NumberFormatException.
                params.put(bindKey, value == null ? null : new BigDecimal(value.trim()));
            } else {
                params.put(bindKey, value);
            }
        }
        return params;
    }
    
    
    private boolean hasComplexDataValues(List<SQLBind> binds) {
        
        for(SQLBind sqlBind : binds) {
            // Any bind whose type needs a live connection counts as complex, except BLOB and CLOB.
            if((sqlBind.getDataType().requiresConnection()) && !((sqlBind.getDataType() instanceof BLOB) || (sqlBind.getDataType() instanceof CLOB))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Each constant names one path in processCmd: ORDSCALL runs ordsJDBCCall, ORDSQUERY runs
     * ordsQuery and SCRIPTRUNNER runs scriptRunner.
     */
    public static enum ExecutionType{
        ORDSCALL, ORDSQUERY, SCRIPTRUNNER
    }
}
