/*
 * Serves the secured /_/sql path: GET reports database and server version details as JSON, and
 * POST runs a SQL script sent as JSON or plain text. Every request first passes through service,
 * which rejects all methods while the restEnabledSql.active setting, read once at construction, is
 * false. A POST is checked for a body reader and a content type. A recognizer chosen from the
 * content type then parses it into a Script, which is validated and executed by SQLExecutor,
 * streaming results through a JSONSQLWriter. The connection, configuration and logger all come
 * from the injected SQLDependencies.
 */
package oracle.dbtools.restsql;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.jdbc.JDBCConnections;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Accepts;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;
import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.restsql.input.JSONRecognizer;
import oracle.dbtools.restsql.input.TextRecognizer;
import oracle.dbtools.restsql.response.JSONSQLWriter;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.runner.SQLExecutor;

@Dispatches(@PathTemplate(value = "/_/sql", transport = TransportPolicy.SECURE))
@Provides
@Accepts({ "application/sql", "application/json" })
public class SQLServlet extends HttpServlet {

	public final static TranslatableMessage ERROR_CONTENT_TYPE_NOT_ACCEPTED = SQLMessages.from(
			SQLMessages.ContentTypeNotAccepted);

	private static final String JSON_CONTENT_TYPE = ContentTypes.JSON.mediaType();
	private static final String SQL_CONTENT_TYPE = ContentTypes.SQL.mediaType();
	private static final long serialVersionUID = -3850591690081091221L;
	private final boolean active;
	private final SQLDependencies sqlDeps;

	@Inject
	SQLServlet(SQLDependencies sqlDeps) {
		super();
		this.sqlDeps = sqlDeps;
		// Parsed once from the configuration with "false" as the default, so an absent setting
		// leaves the servlet disabled and later changes to the setting are not seen by this
		// instance.
		active = PrimitiveTypes.valueOf(sqlDeps.conf.get("restEnabledSql.active", "false"), Boolean.class);
	}
	
	@Override
	@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Writes one JSON object with the product name and version text, the major and minor
		// version numbers, and a nested env object holding the JVM default time zone ID and the
		// server version; a SQLException from the metadata calls becomes
		// ServiceUnavailableException.
		try {
			resp.setContentType(JSON_CONTENT_TYPE);
			
			final DatabaseMetaData metadata = sqlDeps.conn.getMetaData();
			final JSONStreams jsonStreams = new JSONStreamsProvider();
			final JSONWriter jsonWriter = jsonStreams.jsonWriter(resp.getOutputStream());
			
			jsonWriter.startObject();
			jsonWriter.property("database_product_name", metadata.getDatabaseProductName());
			jsonWriter.property("database_product_version", metadata.getDatabaseProductVersion());
			jsonWriter.propertyName("database_major_version");
			jsonWriter.value(Integer.valueOf(metadata.getDatabaseMajorVersion()));
			jsonWriter.propertyName("database_minor_version");
			jsonWriter.value(Integer.valueOf(metadata.getDatabaseMinorVersion()));
			jsonWriter.propertyName("env");
			jsonWriter.startObject();
			jsonWriter.propertyName("defaultTimeZone");
			jsonWriter.value(TimeZone.getDefault().getID());
			jsonWriter.propertyName("ordsVersion");
			jsonWriter.value(Version.INSTANCE.getVersion());
			jsonWriter.endObject();
			jsonWriter.endObject();
			// Pushes the buffered JSON to the response; neither the writer nor the stream is
			// closed here.
			jsonWriter.flush();
		} catch (SQLException e) {
			throw new ServiceUnavailableException(e);
		}
	}
	
	@Override
	@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Validation runs before anything is written, so a missing body or content type is
		// reported as a bad request.
		validateRequest(req);
		// The encoding has to be set before getWriter, because the servlet API ignores
		// character-encoding changes once the writer has been obtained.
		resp.setCharacterEncoding("UTF-8");
		// Obtaining the writer here fixes the response encoding at UTF-8 before executePOST sets
		// the JSON content type.
		resp.getWriter();
		sqlDeps.log.fine("restsql POST requested with contentType=" + req.getContentType());
		executePOST(req, resp);
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Checked before dispatch, so GET, POST and every other method fail with
		// SQLServletDisabledException while the flag is false.
		if (!active) {
			sqlDeps.log.warning("restsql service not active");
			throw new SQLServletDisabledException();
		}
		super.service(req, resp);
	}

	/**
	 * 
	 * @param httpRequest  the HttpServletRequest
	 * @param httpResponse the HttpServletResponse
	 * @throws IOException
	 */
	private void executePOST(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {

		Script script = null;
		InputRecognizer inputRecognizer = null;

		// The reader is closed when parsing ends, before execution; any failure in building or
		// running the recognizer, runtime errors included, is rethrown as
		// SQLServletParseScriptException.
		try (BufferedReader requestBody = httpRequest.getReader()) {
			String contentType = httpRequest.getContentType();

			//recognize input (JSON or text), parse it and parse script and requests
			if (contentType.startsWith(JSON_CONTENT_TYPE)) {
				// A content type that begins with the JSON media type, e.g. with a charset
				// parameter after it, selects the JSON recognizer; every other type,
				// application/sql included, is parsed as plain text.
				inputRecognizer = new JSONRecognizer(requestBody, sqlDeps, httpRequest, false);
			} else {
				inputRecognizer = new TextRecognizer(requestBody, sqlDeps);
			}
			script = inputRecognizer.getScript();

		} catch (Throwable t) {
			throw new SQLServletParseScriptException(t);
		}

		// Runs on the parsed Script after the reader is closed, and can still throw bad-request or
		// forbidden-command exceptions before anything executes.
		validateScript(httpRequest.getContentType(), script);
	
		httpResponse.setContentType(JSON_CONTENT_TYPE);
		//create the response writer and execute the script
		SQLResponseWriter writer = new JSONSQLWriter(httpRequest, httpResponse, sqlDeps, script.getResponseFormat());

		// A new executor is created for each request; it writes results through the writer, which
		// was given the response format taken from the script.
		final SQLExecutor sqlExecutor = new SQLExecutor(sqlDeps);
		sqlDeps.log.finest("restsql attempt to execute script");
		sqlExecutor.executeScript(script, writer, httpRequest, httpResponse);
		sqlDeps.log.finest("restsql script executed");
	}

	
	/**
	 * Checks for null in requests
	 * @param req
	 * @throws BadRequestException
	 */
	private void validateRequest(HttpServletRequest req) throws BadRequestException {
		try {
			// An IOException from getReader, such as an unsupported request encoding, becomes
			// ERROR_READING_REQUEST_BODY, a server error, while a null reader is a bad request.
			if (req.getReader() == null) {
				throw new SQLServletBadRequestException(SQLServletError.REQUEST_BODY_MISSING);
			}
		} catch (IOException ioe) {
			throw new SQLServletBadRequestException(SQLServletError.ERROR_READING_REQUEST_BODY, ioe);
		}

		// A null content type must be rejected here because executePOST and validateScript call
		// startsWith on it without a null check.
		if (req.getContentType() == null) {
			throw new SQLServletBadRequestException(SQLServletError.CONTENT_TYPE_MISSING);
		}
		req.getContentLength();
	}

	/**
	 * Validates the content against the script
	 * 
	 * @param contentType
	 * @param script
	 */
	private void validateScript(String contentType, Script script) {
		if (contentType.startsWith(JSON_CONTENT_TYPE)) {
		}

		// Only for the SQL media type: any statement whose trimmed text begins with "{", such as
		// one that is really a JSON body, is rejected with SQL_SCRIPT_STARTS_WITH_JSON.
		if (contentType.startsWith(SQL_CONTENT_TYPE)) {
			// check if a SQL script starts with {} (as JSON)
			for (SQLProcess process : script) {
				for (SQLRequest request : process) {
					for (String sql : request.getSQLs()) {
						if (sql.trim().startsWith("{")) {
							throw new SQLServletBadRequestException(SQLServletError.SQL_SCRIPT_STARTS_WITH_JSON);
						}
					}
				}
			}
		}

		try {
			// The client-command check runs only when the shared connection reports MySQL; a
			// SQLException from that test is logged at fine level and the script goes on
			// unchecked.
			if (JDBCConnections.isMySQL(sqlDeps.conn)) {
				validateMySqlScript(script);
			}
		}catch(SQLException e) {
			sqlDeps.log.fine(e);
		}
	}

	// Scans every line of every statement, trimmed and lower-cased, for an entry of
	// MYSQL_CLIENT_COMMANDS at its start. A line matches when it is exactly the command, or the
	// command followed by ';' or a space. So "QUIT;" and "source x.sql" throw, while "json" and
	// "sqlplus" pass even though they begin with "js" and "sql". Lines are split on the JVM's line
	// separator.
	private void validateMySqlScript(Script script) {
		// check if a SQL scripts contains any forbidden mysql client command
		for (SQLProcess process : script) {
			for (SQLRequest request : process) {
				for (String sql : request.getSQLs()) {
					for (String sqlLine : sql.split(System.lineSeparator())) {
						String sqlLineLowercase = sqlLine.trim().toLowerCase();
						for (String forbiddenMySQLClientCommand : MYSQL_CLIENT_COMMANDS) {
							if (sqlLineLowercase.startsWith(forbiddenMySQLClientCommand)) {
								if (sqlLineLowercase.equals(forbiddenMySQLClientCommand)) {
									throw new SQLServletForbiddenCommandException(forbiddenMySQLClientCommand);
								}
								if (sqlLineLowercase.length() > forbiddenMySQLClientCommand.length()) {
									if (sqlLineLowercase.startsWith(forbiddenMySQLClientCommand + ';') || sqlLineLowercase.startsWith(forbiddenMySQLClientCommand + ' ')) {
										throw new SQLServletForbiddenCommandException(forbiddenMySQLClientCommand);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	// Entries are lower-case because each line is lower-cased before comparison, and the first
	// entry that matches, in this order, is the one reported.
	private static final String[] MYSQL_CLIENT_COMMANDS = new String[] { "help", "quit", "status", "js", "py", "sql",
			"connect", "reconnect", "disconnect", "source", "warnings", "nowarnings", "history", "rehash", "option",
			"watch", "edit", "pager", "nopager", "system", "delimiter" };
}
