/*
 * Tests SchedulingUtil's scheduler services by calling its static methods with a servlet request
 * and response built as dynamic proxies. The main test sets the driver's folder property and
 * creates HR. It then makes a program, a schedule and a job with the scheduler package and checks,
 * in turn, the DDL of existing objects, the DDL of new and edited objects from JSON bodies, and
 * the details JSON with its 404 and 501 answers; the property is restored in finally. The two
 * smaller tests pass no connection and only build new objects, checking how quotes are doubled.
 * DDL is compared after flat collapses its white space.
 */
package oracle.dbtools.scheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.crest.servlets.DMWUtil;
import oracle.jdbc.OracleDriver;

/**
 * The scheduler service's DDL and details of jobs, programs and schedules, as SDW's handler asks
 * them of SchedulingUtil with its request's parameters (type, schema, name) and JSON body, on the
 * stand-in's scheduler.
 */
class SchedulingUtilTest {

	/**
	 * The main test's service name.
	 */
	private static final String URL = "jdbc:oracle:thin:@localhost:1521/scheddl";

	/**
	 * Passed to every SchedulingUtil call.
	 */
	private static final Logger LOG = Logger.getLogger(SchedulingUtilTest.class.getName());

	@Test
	void givesDDLAndDetailsOfSchedulerObjects(@TempDir Path folder) throws Exception {
		// The previous value is saved so that the finally block can restore or clear it.
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			// Objects are created and queried on HR's own connection, so HR owns them all.
			try (Connection conn = DriverManager.getConnection(URL, "HR", "p"); Statement hr = conn.createStatement()) {
				// The program takes one argument, day, defaulting to MON; the doubled quote in the
				// SQL literal stores the comment It's a load.
				hr.execute("begin dbms_scheduler.create_program(program_name => 'load_prog', program_type => 'STORED_PROCEDURE',"
						+ " program_action => 'HR.LOAD', number_of_arguments => 1, comments => 'It''s a load');"
						+ " dbms_scheduler.define_program_argument(program_name => 'load_prog', argument_position => 1,"
						+ " argument_name => 'day', argument_type => 'VARCHAR2', default_value => 'MON'); end;");
				// A schedule with nothing but a repeat interval.
				hr.execute("begin dbms_scheduler.create_schedule('nightly', repeat_interval => 'FREQ=DAILY;BYHOUR=2'); end;");
				// The job uses the program and schedule by upper-case name, is enabled, and sets
				// argument 1 to TUE, overriding the default MON.
				hr.execute("begin dbms_scheduler.create_job(job_name => 'load_job', program_name => 'LOAD_PROG',"
						+ " schedule_name => 'NIGHTLY', enabled => TRUE);"
						+ " dbms_scheduler.set_job_argument_value('load_job', 1, 'TUE'); end;");

				// existing objects
				String job = SchedulingUtil.getExistingObjectDDL(conn,
						SchedulingUtil.getTypeDescriptorL(conn, request("scheduler_job", "hr", "load_job", null), null, LOG), LOG);
				// only the attributes that the scheduler sets and the job does not have by default
				assertEquals("BEGIN DBMS_SCHEDULER.CREATE_JOB ( job_name => 'HR.LOAD_JOB', program_name => 'HR.LOAD_PROG',"
						+ " schedule_name => 'HR.NIGHTLY' ); DBMS_SCHEDULER.SET_ATTRIBUTE( name => 'HR.LOAD_JOB',"
						+ " attribute => 'NUMBER_OF_ARGUMENTS', value => 1); DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE ("
						+ " job_name => 'HR.LOAD_JOB', argument_position => 1, argument_value => 'TUE' );"
						+ " DBMS_SCHEDULER.enable(name => 'HR.LOAD_JOB'); END;", flat(job));
				// The name is quoted and the schema upper case, unlike the job's lower-case
				// request, yet both resolve to HR objects. The expected DDL doubles the comment's
				// quote again and upper-cases the argument name DAY.
				String program = SchedulingUtil.getExistingObjectDDL(conn,
						SchedulingUtil.getTypeDescriptorL(conn, request("scheduler_program", "HR", "\"LOAD_PROG\"", null), null, LOG), LOG);
				assertEquals("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM ( program_name => 'HR.LOAD_PROG', program_type => 'STORED_PROCEDURE',"
						+ " program_action => 'HR.LOAD' ); DBMS_SCHEDULER.SET_ATTRIBUTE( name => 'HR.LOAD_PROG',"
						+ " attribute => 'NUMBER_OF_ARGUMENTS', value => 1); DBMS_SCHEDULER.SET_ATTRIBUTE( name => 'HR.LOAD_PROG',"
						+ " attribute => 'COMMENTS', value => 'It''s a load'); DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT("
						+ " program_name => 'HR.LOAD_PROG', argument_name => 'DAY', argument_position => 1,"
						+ " argument_type => 'VARCHAR2', default_value => 'MON' ); END;", flat(program));
				// Only the repeat interval is given, so the CREATE_SCHEDULE call carries nothing
				// else.
				String schedule = SchedulingUtil.getExistingObjectDDL(conn,
						SchedulingUtil.getTypeDescriptorL(conn, request("scheduler_schedule", "hr", "nightly", null), null, LOG), LOG);
				assertEquals("BEGIN DBMS_SCHEDULER.CREATE_SCHEDULE ( schedule_name => 'HR.NIGHTLY',"
						+ " repeat_interval => 'FREQ=DAILY;BYHOUR=2' ); END;", flat(schedule));

				// a new job from the editor's JSON
				String created = SchedulingUtil.getEditedObjectDDL(conn, request("scheduler_job", null, null,
						"{\"owner\":\"HR\",\"job_name\":\"PURGE\",\"job_type\":\"PLSQL_BLOCK\",\"job_action\":\"begin purge('x'); end;\","
								+ "\"repeat_interval\":\"FREQ=HOURLY\",\"enabled\":\"TRUE\",\"comments\":\"hourly\"}"), null, LOG);
				// Schema and name are null in the request, so HR.PURGE comes from the body's owner
				// and job_name. The quote in the action is doubled, interval and comments become
				// SET_ATTRIBUTE calls, and enabled TRUE becomes a final enable call.
				assertEquals("BEGIN DBMS_SCHEDULER.CREATE_JOB ( job_name => 'HR.PURGE', job_type => 'PLSQL_BLOCK',"
						+ " job_action => 'begin purge(''x''); end;' ); DBMS_SCHEDULER.SET_ATTRIBUTE( name => 'HR.PURGE',"
						+ " attribute => 'REPEAT_INTERVAL', value => 'FREQ=HOURLY'); DBMS_SCHEDULER.SET_ATTRIBUTE("
						+ " name => 'HR.PURGE', attribute => 'COMMENTS', value => 'hourly');"
						+ " DBMS_SCHEDULER.enable(name => 'HR.PURGE'); END;", flat(created));

				// the object's details as JSON, 404 for a missing one, 501 for a type the service has not
				Answer details = new Answer();
				// The details are written as JSON to the response's writer, so the text is read
				// back from Answer.body.
				SchedulingUtil.getObjectDetails(conn, request("scheduler_job", "hr", "load_job", null), details.response(), LOG);
				assertEquals(DMWUtil.CT_JSON_UTF8, details.contentType);
				JsonObject json = Json.createReader(new StringReader(details.body.toString())).readObject();
				assertEquals("LOAD_PROG", json.getString("program_name"));
				// The job's argument 1 reports TUE, the value set on the job, not the program's
				// default MON.
				assertEquals("TUE", json.getJsonArray("arguments").getJsonObject(0).getString("value"));
				Answer missing = new Answer();
				SchedulingUtil.getObjectDetails(conn, request("scheduler_job", "hr", "nosuch", null), missing.response(), LOG);
				// A job that does not exist gets status 404 with an empty JSON object.
				assertEquals(HttpServletResponse.SC_NOT_FOUND, missing.status);
				assertEquals("{}", missing.body.toString());
				Answer chain = new Answer();
				SchedulingUtil.getObjectDetails(conn, request("scheduler_chain", "hr", "load_job", null), chain.response(), LOG);
				// Asking for a chain gets 501 with a plain-text message naming the type.
				assertEquals(HttpServletResponse.SC_NOT_IMPLEMENTED, chain.status);
				assertEquals(DMWUtil.CT_TEXT, chain.contentType);
				assertEquals("object type scheduler_chain is not supported", chain.body.toString());

				// the job as the editor shows it (its details), edited: another schedule, a comment, no argument
				JsonObjectBuilder edited = Json.createObjectBuilder(json).add("schedule_name", "WEEKLY").add("comments", "weekly");
				// Starts from the details JSON, so every attribute the editor did not touch is
				// equal and produces no statement. The DDL has only the two changed attributes,
				// the schedule qualified with HR, and a reset of argument 1 because arguments was
				// removed.
				String altered = SchedulingUtil.getEditedObjectDDL(conn,
						request("scheduler_job", "hr", "load_job", edited.remove("arguments").build().toString()), null, LOG);
				assertEquals("BEGIN DBMS_SCHEDULER.SET_ATTRIBUTE( name => 'HR.LOAD_JOB', attribute => 'schedule_name',"
						+ " value => 'HR.WEEKLY'); DBMS_SCHEDULER.SET_ATTRIBUTE( name => 'HR.LOAD_JOB', attribute => 'comments',"
						+ " value => 'weekly'); DBMS_SCHEDULER.RESET_JOB_ARGUMENT_VALUE( job_name => 'HR.LOAD_JOB',"
						+ " argument_position => 1 ); END;", flat(altered));

				// an attribute cleared: the enabled job is disabled around the change, then enabled again
				String cleared = SchedulingUtil.getEditedObjectDDL(conn,
						request("scheduler_job", "hr", "load_job", Json.createObjectBuilder(json).addNull("job_class").build().toString()),
						null, LOG);
				// Setting job_class to null wraps SET_ATTRIBUTE_NULL between disable and enable,
				// because the job is enabled.
				assertEquals("BEGIN DBMS_SCHEDULER.disable(name => 'HR.LOAD_JOB'); DBMS_SCHEDULER.SET_ATTRIBUTE_NULL(name => 'HR.LOAD_JOB',"
						+ "attribute => 'JOB_CLASS'); DBMS_SCHEDULER.enable(name => 'HR.LOAD_JOB'); END;", flat(cleared));

				// a schedule's comment cleared
				hr.execute("begin dbms_scheduler.create_schedule('weekly', repeat_interval => 'FREQ=WEEKLY', comments => 'old'); end;");
				// The schedule's details are read first, so the edit body is the schedule as the
				// editor would show it.
				Answer weeklyDetails = new Answer();
				SchedulingUtil.getObjectDetails(conn, request("scheduler_schedule", "hr", "weekly", null), weeklyDetails.response(), LOG);
				JsonObject weekly = Json.createReader(new StringReader(weeklyDetails.body.toString())).readObject();
				String uncommented = SchedulingUtil.getEditedObjectDDL(conn,
						request("scheduler_schedule", "hr", "weekly", Json.createObjectBuilder(weekly).addNull("comments").build().toString()),
						null, LOG);
				// With only comments cleared, the DDL is a single SET_ATTRIBUTE_NULL, with no
				// disable or enable around it for a schedule.
				assertEquals("BEGIN DBMS_SCHEDULER.SET_ATTRIBUTE_NULL(name => 'HR.WEEKLY',attribute => 'COMMENTS'); END;", flat(uncommented));
			}
		} finally {
			// Runs even when an assertion fails, so later tests see the property as it was.
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	/**
	 * Passes a null connection, and new-object DDL is still expected to come back from the JSON
	 * body alone.
	 */
	@Test
	void doublesTheQuotesOfAnEventCondition() {
		// a new event-based job from the editor's JSON, its condition comparing with a string
		String created = SchedulingUtil.getEditedObjectDDL(null, request("scheduler_job", null, null,
				"{\"owner\":\"HR\",\"job_name\":\"ON_LOAD\",\"job_type\":\"PLSQL_BLOCK\",\"job_action\":\"begin null; end;\","
						+ "\"event_queue_owner\":\"HR\",\"event_queue_name\":\"LOAD_Q\","
						+ "\"event_condition\":\"tab.user_data.kind = 'DONE'\"}"), null, LOG);
		// The quotes in 'DONE' are doubled inside the literal, and the queue name becomes
		// queue_spec with its owner in front: HR.LOAD_Q.
		assertTrue(flat(created).contains("event_condition => 'tab.user_data.kind = ''DONE''', queue_spec => 'HR.LOAD_Q'"), created);
	}

	@Test
	void doublesTheQuotesOfArgumentValues() {
		// a new job and a new program from the editor's JSON, an argument's value holding a quote
		String job = SchedulingUtil.getEditedObjectDDL(null, request("scheduler_job", null, null,
				"{\"owner\":\"HR\",\"job_name\":\"LOAD_JOB\",\"program_name\":\"LOAD_PROG\",\"number_of_arguments\":\"1\","
						+ "\"arguments\":[{\"argument_position\":\"1\",\"value\":\"O'Brien\"}]}"), null, LOG);
		// O'Brien is written as 'O''Brien' in SET_JOB_ARGUMENT_VALUE.
		assertTrue(flat(job).contains("argument_position => 1, argument_value => 'O''Brien' );"), job);
		String program = SchedulingUtil.getEditedObjectDDL(null, request("scheduler_program", null, null,
				"{\"owner\":\"HR\",\"program_name\":\"LOAD_PROG\",\"program_type\":\"STORED_PROCEDURE\","
						+ "\"program_action\":\"HR.LOAD\",\"number_of_arguments\":\"1\",\"arguments\":[{\"argument_position\":\"1\","
						+ "\"argument_type\":\"VARCHAR2\",\"default_value\":\"O'Brien\"}]}"), null, LOG);
		// The program's argument default value is doubled the same way in DEFINE_PROGRAM_ARGUMENT.
		assertTrue(flat(program).contains("argument_type => 'VARCHAR2', default_value => 'O''Brien' );"), program);
	}

	/** The DDL on one line, its white space as one blank each. */
	private static String flat(String ddl) {
		// For example "BEGIN\n  X ;\n" becomes "BEGIN X ;": trim removes the ends and each run of
		// spaces, tabs or newlines becomes one blank.
		return ddl.trim().replaceAll("\\s+", " ");
	}

	/** A request of SDW's handler: the parameters type, schema and name, and a JSON body. */
	private static HttpServletRequest request(String type, String schema, String name, String body) {
		// A missing parameter is stored as null, so getParameter answers null for it, as the
		// requests for new objects need.
		Map<String, String> parameters = new HashMap<>();
		parameters.put("type", type);
		parameters.put("schema", schema);
		parameters.put("name", name);
		// A null body gives an empty stream, not a null one.
		ByteArrayInputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
		// isFinished is true once no bytes remain, isReady is always true, and the read listener
		// is ignored, so reading works only as a blocking loop over read.
		ServletInputStream stream = new ServletInputStream() {
			@Override
			public int read() {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener listener) {
			}
		};
		// The proxy answers only getParameter and getInputStream; every other method returns null,
		// and a method with a primitive return type would throw NullPointerException on that null.
		return (HttpServletRequest) Proxy.newProxyInstance(SchedulingUtilTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? parameters.get(a[0])
						: "getInputStream".equals(m.getName()) ? stream : null);
	}

	/** What the service answers: status, content type and body. */
	private static class Answer {
		/**
		 * The status starts at 200, so a service that never calls setStatus reads as success.
		 */
		int status = HttpServletResponse.SC_OK;
		String contentType;
		final StringWriter body = new StringWriter();
		/**
		 * The service writes through this writer, and the test reads the text back with
		 * body.toString().
		 */
		final PrintWriter writer = new PrintWriter(body, true);

		HttpServletResponse response() {
			// Records setStatus and setContentType and hands out the shared writer; every other
			// call returns null.
			return (HttpServletResponse) Proxy.newProxyInstance(SchedulingUtilTest.class.getClassLoader(),
					new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
						switch (m.getName()) {
						case "setStatus":
							// The int status comes in boxed as an Integer.
							status = (Integer) a[0];
							return null;
						case "setContentType":
							contentType = (String) a[0];
							return null;
						case "getWriter":
							return writer;
						default:
							return null;
						}
					});
		}
	}
}
