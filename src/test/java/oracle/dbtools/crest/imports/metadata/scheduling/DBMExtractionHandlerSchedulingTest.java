/*
 * Creates HR, then as HR makes a program with one argument, a named schedule, a job that uses both
 * and sets its argument, and a PL/SQL-block job, all through dbms_scheduler.
 * DBMExtractionHandlerScheduling.getSchedulerObject reads each object back by type, owner and
 * name. The json helper turns the returned object's JSON string into a JsonObject for field
 * checks. The first test also turns a JSON body into a SchedulerJob and compares it with the
 * stored job through SchedulerJobCompare. The second checks that a late-December start date keeps
 * its calendar year. Each test restores the driver folder property in finally.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.crest.model.scheduling.JSONToSchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerJobCompare;
import oracle.jdbc.OracleDriver;

/**
 * Scheduler objects read from the stand-in's scheduler views into the design model, as the
 * scheduler service's details (the object's JSON) and compare read them.
 */
class DBMExtractionHandlerSchedulingTest {

	/**
	 * This URL is used for both the SYS and the HR connections.
	 */
	private static final String URL = "jdbc:oracle:thin:@localhost:1521/sched";

	@Test
	void readsJobsProgramsAndSchedules(@TempDir Path folder) throws Exception {
		// The earlier value of the property, or null, is kept so the finally block can put it
		// back.
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			try (Connection conn = DriverManager.getConnection(URL, "HR", "p"); Statement hr = conn.createStatement()) {
				// The doubled quote is the SQL escape for an apostrophe. number_of_arguments is 1,
				// matching the one argument defined at position 1, whose default is MON.
				hr.execute("begin dbms_scheduler.create_program(program_name => 'load_prog', program_type => 'STORED_PROCEDURE',"
						+ " program_action => 'HR.LOAD', number_of_arguments => 1, comments => 'It''s a load');"
						+ " dbms_scheduler.define_program_argument(program_name => 'load_prog', argument_position => 1,"
						+ " argument_name => 'day', argument_type => 'VARCHAR2', default_value => 'MON'); end;");
				// The first positional argument is the schedule name.
				hr.execute("begin dbms_scheduler.create_schedule('nightly', repeat_interval => 'FREQ=DAILY;BYHOUR=2'); end;");
				// The program and schedule are named in upper case, as they are stored. The
				// argument value TUE set here differs from the program default MON, so the checks
				// below show which one each object reports.
				hr.execute("begin dbms_scheduler.create_job(job_name => 'load_job', program_name => 'LOAD_PROG',"
						+ " schedule_name => 'NIGHTLY', enabled => TRUE);"
						+ " dbms_scheduler.set_job_argument_value('load_job', 1, 'TUE'); end;");
				// The positional arguments are name, type and action. With its own repeat
				// interval, this job uses no named schedule.
				hr.execute("begin dbms_scheduler.create_job('purge', 'PLSQL_BLOCK', 'begin null; end;',"
						+ " repeat_interval => 'FREQ=HOURLY'); end;");

				DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);
				// The type is given in lower case here and in upper case for the program, and both
				// are read.
				JsonObject job = json(handler.getSchedulerObject(conn, "scheduler_job", "HR", "LOAD_JOB"));
				assertEquals("HR", job.getString("owner"));
				assertEquals("LOAD_PROG", job.getString("program_name"));
				assertEquals("NIGHTLY", job.getString("schedule_name"));
				// NAMED follows from the job naming a schedule rather than carrying its own
				// interval.
				assertEquals("NAMED", job.getString("schedule_type"));
				assertEquals("TRUE", job.getString("enabled"));
				// The job reports its own argument value, TUE, not the program default.
				assertEquals("TUE", job.getJsonArray("arguments").getJsonObject(0).getString("value"));

				JsonObject program = json(handler.getSchedulerObject(conn, "SCHEDULER_PROGRAM", "HR", "LOAD_PROG"));
				assertEquals("HR.LOAD", program.getString("program_action"));
				// replace turns &apos; back into an apostrophe, so the assertion passes whether or
				// not the comment comes back escaped.
				assertEquals("It's a load", program.getString("comments").replace("&apos;", "'"));
				JsonObject argument = program.getJsonArray("arguments").getJsonObject(0);
				// The argument created as "day" is reported in upper case.
				assertEquals("DAY", argument.getString("argument_name"));
				assertEquals("MON", argument.getString("default_value"));

				JsonObject schedule = json(handler.getSchedulerObject(conn, "scheduler_schedule", "HR", "NIGHTLY"));
				assertEquals("FREQ=DAILY;BYHOUR=2", schedule.getString("repeat_interval"));

				// A name that does not exist gives null, not an exception.
				assertNull(handler.getSchedulerObject(conn, "scheduler_job", "HR", "NOSUCH"));
				// PURGE is a job, so asking for it as a chain gives null: both type and name must
				// match.
				assertNull(handler.getSchedulerObject(conn, "scheduler_chain", "HR", "PURGE"));

				// an edited job, as the service's JSON body gives it, against the one in the database
				SchedulerObject stored = handler.getSchedulerObject(conn, "scheduler_job", "HR", "PURGE");
				SchedulerJob edited = new SchedulerJob();
				new JSONToSchedulerObject().processProperties(edited, Json.createReader(new StringReader(
						"{\"owner\":\"HR\",\"job_name\":\"PURGE\",\"job_type\":\"PLSQL_BLOCK\",\"job_action\":\"begin null; end;\","
								+ "\"repeat_interval\":\"freq=daily\",\"comments\":\"daily\"}")).readObject());
				// The edited job goes first and the stored one second. The diff map is keyed by
				// upper-case property name and holds the edited values. For example,
				// REPEAT_INTERVAL maps to freq=daily against the stored FREQ=HOURLY. JOB_ACTION is
				// the same on both sides, so it has no entry.
				SchedulerJobCompare compare = new SchedulerJobCompare(edited, stored);
				assertTrue(compare.isModified());
				assertEquals("freq=daily", compare.getDiffMap().get("REPEAT_INTERVAL"));
				assertEquals("daily", compare.getDiffMap().get("COMMENTS"));
				assertFalse(compare.getDiffMap().containsKey("JOB_ACTION"));
			}
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	@Test
	void startDateKeepsItsCalendarYear(@TempDir Path folder) throws Exception {
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			try (Connection conn = DriverManager.getConnection(URL, "HR", "p"); Statement hr = conn.createStatement()) {
				// 30 December 2024 lies in the first ISO week of 2025
				hr.execute("begin dbms_scheduler.create_schedule('year_end',"
						+ " start_date => TIMESTAMP '2024-12-30 02:00:00 +00:00', repeat_interval => 'FREQ=YEARLY'); end;");
				hr.execute("begin dbms_scheduler.create_job('close_year', 'PLSQL_BLOCK', 'begin null; end;',"
						+ " start_date => TIMESTAMP '2024-12-30 02:00:00 +00:00', repeat_interval => 'FREQ=YEARLY'); end;");

				DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);
				JsonObject schedule = json(handler.getSchedulerObject(conn, "scheduler_schedule", "HR", "YEAR_END"));
				// The start date comes back as a date-time with the zone name UTC. A pattern based
				// on the week year would print 2025 here.
				assertEquals("2024-12-30T02:00:00 UTC", schedule.getString("start_date"));
				JsonObject job = json(handler.getSchedulerObject(conn, "scheduler_job", "HR", "CLOSE_YEAR"));
				assertEquals("2024-12-30T02:00:00 UTC", job.getString("start_date"));
			}
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	/**
	 * Parses the object's JSON text back into a JsonObject so fields can be read by key; a null
	 * object throws NullPointerException here.
	 */
	private static JsonObject json(SchedulerObject object) {
		return Json.createReader(new StringReader(object.toJSONString(true))).readObject();
	}
}
