/*
 * Takes a POST JSON body naming a fact table, optional source tables and model labels, and runs a
 * JDBC analysis over the injected "ords" connection. The analysed result becomes analytic view
 * model JSON through OavCreator. The model is then marked complete through UpdateAVModel, and the
 * JSON is returned to the caller. Any exception during this flow is rethrown as a
 * BadRequestException. onError then writes the error as a JSON body if the response is still
 * uncommitted. The route requires the ResourceModules privilege.
 */
package oracle.avdesigner;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;

import javax.inject.Inject;
import javax.inject.Named;
import javax.json.Json;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.analysis.jdbc.JDBCAnalyzer;
import oracle.analysis.jdbc.JDBCAnalyzerConfig;
import oracle.analysis.relational.OavCreator;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Dispatches(@PathTemplate(value="/_adpavd/_services/autoav/", requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ResourceModules"))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class AutoAV  extends HttpServletBase {
    /**
     * These constants are the keys read from the request's JSON object; all but sources and
     * progresskey must be present.
     */
    public static final String FACT_TABLE_PARAM = "fact";
    public static final String SOURCES_PARAM = "sources";
    public static final String OWNER_PARAM = "owner";
    public static final String NAME_PARAM = "name";
    public static final String CAPTION_PARAM = "caption";
    public static final String DESCRIPTION_PARAM = "description";
    public static final String CODE_PARAM = "code";
    public static final String ACCURACY_PARAM = "accuracy";
    public static final String PROGRESS_KEY_PARAM = "progresskey";

    private final Connection conn;
    private final Log log;
    private final JsonFactory jsonFactory;
    private final ObjectMapper jsonMapper;

    private static final long serialVersionUID = 324325728483841L;
    
    @Inject
    AutoAV(@Named("ords") Connection conn,
	       Log log, 
	       ObjectMapper jsonMapper) {
    	this.conn = conn;
    	this.log = log;
    	// The JSON factory is created here rather than injected, and is used only by onError to
    	// stream error bodies.
    	this.jsonFactory = new JsonFactory();
    	this.jsonMapper = jsonMapper;
    }


	/**
	 * Expects an analyzer on which analyze has already run, since the model JSON is built from its
	 * results.
	 */
	private String getAVMODELJSON(JDBCAnalyzer jdbcAnalyzer, String name, String caption, String description, String projectCode) throws Exception {
        OavCreator oavCreator = new OavCreator(jdbcAnalyzer);
        return oavCreator.getJson(name, caption, description, projectCode);
	}
	

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	String jsonStr = "";
    	
    	try {
    		// Get the factTable
    		String dataPayload = getPayloadBody(req) ;
    		JsonObject payloadBody = Json.createReader(new StringReader(dataPayload)).readObject();
        	// getString throws if the key is missing or not a string; the catch below turns that
        	// into a bad request.
        	String factTable = payloadBody.getString(FACT_TABLE_PARAM);

        	// Get the dimTableList 
        	String sources = null;
        	// A sources key that is absent or JSON null leaves sources null, so no dimension
        	// tables are passed.
        	if (payloadBody.containsKey(SOURCES_PARAM) && !payloadBody.isNull(SOURCES_PARAM)) {
        		sources = payloadBody.getString(SOURCES_PARAM);
        	}
        	
        	String[] dimTableList = new String[0];
        	if (sources != null && (sources.length() > 0)) {
        		// Splitting is on bare commas with no trimming, so "SALES, TIMES" yields "SALES"
        		// and " TIMES"; trailing empty entries such as in "A," are dropped by
        		// String.split.
        		dimTableList = sources.split(",");
        	}
        	
        	
        	// get owner, name, caption, description, and projectCode
        	String owner = payloadBody.getString(OWNER_PARAM);
        	String name = payloadBody.getString(NAME_PARAM);
        	String caption = payloadBody.getString(CAPTION_PARAM);
        	String description = payloadBody.getString(DESCRIPTION_PARAM);
        	String projectCode = payloadBody.getString(CODE_PARAM);
        	
        	// process the accuracy 
        	JsonNumber accuracy = payloadBody.getJsonNumber(ACCURACY_PARAM);
        	// Accuracy arrives as a percentage and is scaled to a fraction: 85 becomes 0.85f.
        	float accuracyPct = (float) accuracy.doubleValue()/100;
        	
        	// optional progress key
        	String progressKey = null;
        	if (payloadBody.containsKey(PROGRESS_KEY_PARAM) && !payloadBody.isNull(PROGRESS_KEY_PARAM)) {
        		progressKey = payloadBody.getString(PROGRESS_KEY_PARAM);
        	}

        	
        	// holds analysis of the logical model
            JDBCAnalyzerConfig conf = new JDBCAnalyzerConfig();
            conf.setAccuracy(accuracyPct);
        	JDBCAnalyzer jdbcAnalyzer = new JDBCAnalyzer(conn, factTable, dimTableList, name, conf);

        	// With no progress key the plain analysis runs; otherwise the owner and key are passed
        	// so progress is reported under that key.
        	if (progressKey == null) {
        		// pure analysis
            	jdbcAnalyzer.analyze();
        	} else {
        		// analysis reporting progress under the progress key
            	jdbcAnalyzer.analyze(owner, progressKey);	
        	}

        	
        	jsonStr = getAVMODELJSON(jdbcAnalyzer, name, caption, description, projectCode);

        	// Completion is recorded under the model name when no progress key was given, else
        	// under the progress key.
        	if (progressKey == null) {
        		UpdateAVModel.markComplete(conn, owner, name);
        	} else {
        		UpdateAVModel.markComplete(conn, owner, progressKey);
        	}

        	resp.setContentType(ContentTypes.JSON.toString());
            resp.getWriter().print(jsonStr);
            resp.flushBuffer();
    	} catch (Exception e) {
            // This also catches write failures from the response, so they too surface as a bad
            // request.
            throw new BadRequestException(e);
    	}
    }
    
    /**
     * Handle errors by writing them as JSON.
     */
    @Override
    public boolean onError(HttpServletRequest request, HttpServletResponse response, int statusCode, Throwable cause)
            throws ServletException, IOException {

        // Once the response is committed the status and body can no longer be replaced, so false
        // is returned.
        if (!response.isCommitted()) {
            try (JsonGenerator json = jsonFactory.createGenerator(response.getWriter())) {
                response.setContentType(ContentTypes.JSON.mediaType());
                response.setStatus(statusCode);
                // The error body is built from the request's locale preference and the cause.
                jsonMapper.writeValue(json, AutoAVError.from(LocalePreferences.INSTANCE.preference(request), cause));
                return true;
            }
            catch (IOException e) {
                // A write failure is only logged at fine level, and the method then returns false.
                log.fine(e);
            }
        }

        return false;
    }

    /**
     * readLine strips line terminators, so the lines are joined directly with no separator before
     * being parsed as JSON.
     */
    private String getPayloadBody(HttpServletRequest request) throws IOException {

        StringBuilder buffer = new StringBuilder();
        
        BufferedReader reader = request.getReader();  
        String line;  
        while ((line = reader.readLine()) != null) {  
               buffer.append(line);  
        }  
        String data = buffer.toString();    
        return data;
    }
}
