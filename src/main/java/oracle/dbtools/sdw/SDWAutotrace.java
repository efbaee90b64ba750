/*
 * A POST endpoint that measures the session statistics one SQL query uses. The body is either JSON
 * parsed into a Script or raw SQL text. doPost switches the session to full statistics, reads a
 * snapshot of the session's statistics, runs the query and throws its rows away, then reads the
 * statistics again and keeps the per-statistic differences. Rollback and the restored statistics
 * level run in a finally block. Every SQLException is collected and sent back in the JSON reply
 * beside the non-zero differences.
 */
package oracle.dbtools.sdw;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.UnsupportedMediaTypeException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.restsql.SQLServlet;
import oracle.dbtools.restsql.input.JSONRecognizer;
import oracle.dbtools.restsql.util.binds.DataValueBindConverter;

import org.apache.commons.fileupload.util.Streams;

@Dispatches(value = @PathTemplate(value= "/_sdw/_services/autotrace/", methods="POST", requiresPrivilege="oracle.dbtools.auth.privileges.builtin.ResourceModules"))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class SDWAutotrace extends HttpServlet {
	private static final long serialVersionUID = 3213888247175517841L;

	/**
	 * Statistics level ALL is set before measuring and TYPICAL is set afterwards. Both are run as
	 * anonymous PL/SQL blocks through prepareCall.
	 */
	private static final String AUTOTRACE_SESSION_SETUP = "begin\n execute immediate 'alter session set statistics_level=ALL';\n end;";
	private static final String AUTOTRACE_SESSION_RESTORE = "begin\n execute immediate 'alter session set statistics_level=TYPICAL';\n end;";
	/**
	 * The key for each row is its ROW_NUMBER ordered by STATISTIC#, not the statistic number
	 * itself. The two reads match up because both number the same ordered set of rows the same
	 * way.
	 */
	private static final String AUTOTRACE_STATEMENT = "select name,value, ROW_NUMBER() OVER (ORDER BY pt.STATISTIC#) num from V$STATNAME sn, V$mystat pt where sn.STATISTIC# = pt.STATISTIC# order by lower(name)";
    
	private static final String AT_NAME_KEY = "name";
	private static final String AT_VALUE_KEY = "value";

	private static final String RESP_ITEMS_KEY = "items";
	private static final String ERR_ITEMS_KEY = "errors";
	private static final String ERR_CODE_ITEMS_KEY = "errorCode";
	private static final String ERR_DETAIL_ITEMS_KEY = "errorDetails";

	private final Connection conn;
	private final JSONStreams json;
	private final JDBCStatements jdbc;
	private final Statements stmts;
	private final Log LOG;
	private final SQLDependencies sqlDeps;
	private final JSONObjects jsonObjects;
	private final JSONStreams jsonStreams;
	private final PathTemplates pathTemplates;
	
    private static final String POST_REQUEST_CONTENT_TYPE_JSON = "application/json"; 
    private static final String POST_REQUEST_CONTENT_TYPE_SQL = "application/sql"; 
    private static final String REQUEST = "request";
	
	@Inject
	SDWAutotrace(Connection conn, JDBCStatements jdbc, Statements stmts, JSONStreams json, Log log, JSONObjects jsonObjects, JSONStreams jsonStreams, PathTemplates pathTemplates, SQLDependencies sqlDeps) {
		this.conn = conn;
		this.jdbc = jdbc;
		this.json = json;
		this.stmts = stmts;
		this.LOG = log;
		this.jsonObjects = jsonObjects;
		this.jsonStreams = jsonStreams;
		this.pathTemplates = pathTemplates;
		this.sqlDeps = sqlDeps;
	}


	/**
	 * One statistic: its name and either its raw value or, after subtraction, its difference. The
	 * defaults are an empty name and zero.
	 */
	class AutotraceEntry {
		String name = "";
		BigDecimal value = BigDecimal.valueOf(0);
	}

	/**
	 * reads current statistics and stores them in a map (used as the initial snapshot before executing the SQL query to be measured).
	 * @return current session's statistics as a HashMap
	 * @throws SQLException
	 */
	private Map<BigDecimal, AutotraceEntry> getInitialAutotraceMap() throws SQLException{		
        Map<BigDecimal,AutotraceEntry> autotraceMap = new HashMap<BigDecimal,AutotraceEntry>();

		try (PreparedStatement p = conn.prepareStatement(AUTOTRACE_STATEMENT); ResultSet rs =p.executeQuery()){

            while (rs.next()) {
                // The column labels are read in upper case, which matches the unquoted aliases in
                // the query.
                BigDecimal key = rs.getBigDecimal("NUM");
                BigDecimal value = rs.getBigDecimal("VALUE");
                String name = rs.getString("NAME");
                
                AutotraceEntry entry = new AutotraceEntry();
                entry.name = name;
                entry.value = value;
                				
                autotraceMap.put(key, entry);
            }
			
		} catch(SQLException e){
			throw e;
		}
		return autotraceMap;
	}
	
	/**
	 * reads statistics (after execution of the query which has to be measured) and calculates the difference from the initially read statistics in the initial map.
	 * Entries whose difference is below 1 are removed.
	 * @param autotraceMap: map loaded with data before performing the query and updated with the subtraction of values
	 * @return map of the difference between pre and post querying statistics.
	 * @throws SQLException
	 */
	private Map<BigDecimal, AutotraceEntry> getAutotraceSubtraction(Map<BigDecimal,AutotraceEntry> autotraceMap) throws SQLException{
        
		try (PreparedStatement p = conn.prepareStatement(AUTOTRACE_STATEMENT); ResultSet rs = p.executeQuery()){

            while (rs.next()) {
            	BigDecimal key = rs.getBigDecimal("NUM");
            	BigDecimal value = rs.getBigDecimal("VALUE");
            	String name =rs.getString("NAME");
            
            	// A key missing from the first snapshot is stored with its raw value. Otherwise
            	// after minus before is computed. For example, 125 − 120 = 5 is kept with the old
            	// name, while 7 − 7 = 0 is removed.
            	AutotraceEntry oldEntry = autotraceMap.get(key);
	            if (oldEntry == null){
	            	AutotraceEntry entry = new AutotraceEntry();
	            	entry.name = name;
	            	entry.value = value;
	            	autotraceMap.put(key, entry);
	            } else {
	            	BigDecimal oldValue = oldEntry.value;
	            	BigDecimal subtraction = value.subtract(oldValue);
	            	// Any difference below 1, including a negative one, removes the entry, so only
	            	// statistics that grew remain in the map.
	            	if (subtraction.compareTo(BigDecimal.valueOf(1)) < 0){
	            		autotraceMap.remove(key);
	            	} else {
	            		AutotraceEntry subtractionEntry = new AutotraceEntry();
	            		subtractionEntry.name = oldEntry.name;
	            		subtractionEntry.value = subtraction;
	            		autotraceMap.put(key, subtractionEntry);
	            	}
	            }
	        }
			
			return autotraceMap;
		} catch(SQLException e){
			throw e;
		}
	}
	
	private void executeUserQuery(Script script) throws SQLException{
		try {
			// Only the first SQL of the first request in the first script element is executed; any
			// further statements in the script are not run.
			final SQLRequest sqlReq = script.iterator().next().iterator().next();
	    	String sql = sqlReq.getSQLs().get(0);
	
	    	Statement.Builder b = sqlDeps.stmts.query().append(sql);
	    	for (final SQLBind bind : sqlReq.getBinds()) {
				b.parameter(bind.getName(), bind.getDataType(), bind.getAccess());
			}
			Statement stmt = b.build();
		
			// Builds and runs the statement through sqlDeps rather than the injected fields, with
			// the request's bind values converted into a name-to-value map.
			try (BindableQuery query = sqlDeps.jdbc.query(sqlDeps.conn, stmt)) {
	
			    query.bind(new DataValueBindConverter(sqlReq.getBinds()).convertToMap());
	
			    // The result set is closed without reading any rows, so only the work of executing
			    // the query is measured.
			    ResultSet rs = query.executeQuery ();
				if (rs != null){
					rs.close();				
				}
			}
		} catch(SQLException e){
			throw e;
		}
	}

	private void executeUserQuery(String userStatement) throws SQLException{
		try {
			// The raw SQL body is run as it is, with no binds.
			Statement.Builder b = stmts.query().append(userStatement);
			Statement userStmt = b.build();
			try (BindableQuery query = jdbc.query(conn, userStmt)) {

				ResultSet userRs = query.executeQuery();
				if (userRs != null){
					userRs.close();
				}
			}
		} catch(SQLException e){
			throw e;
		}
	}
	
	@Override
	protected void doPost (HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String bodyStatement = null;
		Script script = null;
		
		// A request without Content-Type is refused as of a type not accepted.
		String contentType = req.getContentType() == null ? "" : req.getContentType();
		// Matching uses startsWith, so a Content-Type with parameters such as a charset suffix is
		// still accepted.
		if (contentType.startsWith(POST_REQUEST_CONTENT_TYPE_JSON)){
			InputRecognizer inputRecognizer = new JSONRecognizer(req.getReader(), sqlDeps, req);
			script = inputRecognizer.getScript();
		} else if (contentType.startsWith(POST_REQUEST_CONTENT_TYPE_SQL)){
			//read from a stream to a string
			bodyStatement = Streams.asString(req.getInputStream());
		} else {
			throw new UnsupportedMediaTypeException(new Reason[]{Reason.reason(REQUEST, SQLServlet.ERROR_CONTENT_TYPE_NOT_ACCEPTED)});
		}
		
		// Errors are collected rather than thrown, so the reply is still written when setup,
		// measuring or restoring fails.
		List<SQLException> exceptions = new ArrayList<SQLException>();
        Map<BigDecimal,AutotraceEntry> autotraceMap = new HashMap<BigDecimal,AutotraceEntry>();
		try {
			// The order matters. Statistics must be set to ALL before the first snapshot, and the
			// second read must follow the query directly, so that the difference covers only the
			// query's own work.
			prepareSession();
			autotraceMap = getInitialAutotraceMap();
			if (script != null){
				executeUserQuery(script);
			} else {
				executeUserQuery(bodyStatement);
			}
			autotraceMap = getAutotraceSubtraction(autotraceMap);
		} catch(SQLException e){
			exceptions.add(e);
		} finally {
			 // The restore runs even after a failure and rolls back whatever the query changed.
			 // Its own error is added to the list instead of replacing an earlier one.
			 try {
                 restoreSession();
			 } catch(SQLException e){
				 exceptions.add(e);
			 }
		}
		try{
			resp.setContentType(ContentTypes.JSON.toString());
			// An IOException while writing becomes an InternalServerException; SQL errors never
			// take this path.
			writeJSONResponse(exceptions, resp, autotraceMap);
		    resp.flushBuffer();
		} catch(IOException e) {
			throw new InternalServerException(e, new Reason[0]);
		}
	}
	
	private void writeJSONResponse(List<SQLException> exceptions, HttpServletResponse resp, Map<BigDecimal,AutotraceEntry> autotraceMap) throws IOException {
	    JSONWriter jw = json.jsonWriter(resp.getWriter());
	    jw.startObject();
	    // The reply object holds an "errors" array only when there are exceptions, and it always
	    // holds an "items" array.
	    writeJSONExceptions(exceptions, jw);
	    writeJSONCandidates(autotraceMap, jw);
	    jw.endObject();
	 }
	
	private void writeJSONExceptions (List<SQLException> exceptions, JSONWriter jw) throws IOException{
	    if(exceptions != null && !exceptions.isEmpty()) {
	    	jw.propertyName(ERR_ITEMS_KEY);
	        jw.startArray();
	        for(SQLException exception : exceptions) {
	            jw.startObject();
	            // The numeric error code is written as a JSON string.
	            jw.property(ERR_CODE_ITEMS_KEY, "" + exception.getErrorCode());
	            jw.property(ERR_DETAIL_ITEMS_KEY, exception.getMessage());
	            jw.endObject();
	        }
	        jw.endArray();
	        }
	}
	
	private void writeJSONCandidates (Map<BigDecimal,AutotraceEntry> entries, JSONWriter jw){
        jw.propertyName(RESP_ITEMS_KEY);
        jw.startArray();
        if (entries!=null){
        	Collection<AutotraceEntry> coll = entries.values();
        	if (coll != null && coll.size()>0){
		        for (AutotraceEntry entry : coll){
		        	// Zero values are skipped, so a statistic that did not change never appears in
		        	// "items".
		        	if (entry != null && entry.value.compareTo(BigDecimal.ZERO)!=0) {
			                jw.startObject();
			                jw.property(AT_NAME_KEY, entry.name);
			                jw.property(AT_VALUE_KEY, entry.value.toString());
			                jw.endObject();
		        	}
		        }
        	}
        }
        jw.endArray();
	}
	
	/**
	 * Sets up the autotrace session (statistics_level=ALL) in order to extract needed statistics.
	 * @throws SQLException
	 */
	private void prepareSession() throws SQLException{
		try(PreparedStatement p = conn.prepareCall(AUTOTRACE_SESSION_SETUP)) { 
			p.execute();
		} catch(SQLException e){
			LOG.warning("[SDW] ERROR PREPARING THE JDBC SESSION FOR AUTOTRACE");
			throw e;
		}
	}
    
	/**
	 * Rolls back and restores the session statistics level.
	 * @throws SQLException
	 */
	private void restoreSession() throws SQLException{
		try {
			// The rollback comes first, so anything the query changed is undone before the
			// statistics level is reset.
			conn.rollback();
			try(PreparedStatement p = conn.prepareCall(AUTOTRACE_SESSION_RESTORE)) { 
				p.execute();
			}
		} catch(SQLException e){
			LOG.severe("[SDW] ERROR RESTORING THE JDBC SESSION AFTER AUTOTRACE");
			throw e;
		}
	}	
}
