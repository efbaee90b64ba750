/*
 * Turns each DBMS_SCHEDULER call into one INSERT of a column-to-value map into a SYS.SCHEDULER$_
 * table, with names split into owner and name by qualified and a duplicate-key error code 1
 * reported as ORA-27477. A job that names a program copies the program's argument count from its
 * row, so the program must be created first.
 */
package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the database maker's server: the routines of the package
 * DBMS_SCHEDULER that make jobs, programs and schedules, reached through {@link PackageCall}. They
 * are rows of the scheduler's tables in {@code database.sql}, owned by the schema named with the
 * object or else by the session's user; the ALL_SCHEDULER_ views show them. Names without quotes
 * are kept in upper case. Nothing is run: a job's state stays SCHEDULED or DISABLED.
 */
public final class DbmsScheduler {

	private DbmsScheduler() {
	}

	/**
	 * create_job(job_name, job_type, job_action, number_of_arguments, start_date, repeat_interval,
	 * end_date, job_class, enabled, auto_drop, comments), or with program_name or schedule_name
	 * given by name in place of the job's own action or schedule.
	 */
	public static void createJob(PackageCall call) throws SQLException {
		final String[] name = name(call, call.arg(0, "job_name"));
		final String[] program = qualified(call, call.arg(-1, "program_name"), name[0]);
		final String[] schedule = qualified(call, call.arg(-1, "schedule_name"), name[0]);
		final boolean enabled = bool(call.arg(8, "enabled"), false);
		final Map<String, Object> row = new LinkedHashMap<>();
		row.put("OWNER", name[0]);
		row.put("JOB_NAME", name[1]);
		row.put("JOB_STYLE", "REGULAR");
		row.put("JOB_CREATOR", user(call));
		row.put("PROGRAM_OWNER", program[0]);
		row.put("PROGRAM_NAME", program[1]);
		row.put("JOB_TYPE", program[1] == null ? upper(call.arg(1, "job_type")) : null);
		row.put("JOB_ACTION", program[1] == null ? call.arg(2, "job_action") : null);
		row.put("NUMBER_OF_ARGUMENTS", program[1] == null ? number(call.arg(3, "number_of_arguments"), 0)
				: programArguments(call, program));
		row.put("SCHEDULE_OWNER", schedule[0]);
		row.put("SCHEDULE_NAME", schedule[1]);
		final Object repeat = call.arg(5, "repeat_interval");
		// A repeat interval written as a PL/SQL expression is still stored as CALENDAR here, where
		// the server records PLSQL.
		row.put("SCHEDULE_TYPE", schedule[1] != null ? "NAMED" : repeat != null ? "CALENDAR" : "ONCE");
		row.put("START_DATE", call.arg(4, "start_date"));
		row.put("REPEAT_INTERVAL", repeat);
		row.put("END_DATE", call.arg(6, "end_date"));
		row.put("JOB_CLASS", upper(or(call.arg(7, "job_class"), "DEFAULT_JOB_CLASS")));
		row.put("ENABLED", enabled ? "TRUE" : "FALSE");
		row.put("AUTO_DROP", bool(call.arg(9, "auto_drop"), true) ? "TRUE" : "FALSE");
		row.put("RESTART_ON_RECOVERY", "FALSE");
		row.put("RESTART_ON_FAILURE", "FALSE");
		row.put("STATE", enabled ? "SCHEDULED" : "DISABLED");
		row.put("JOB_PRIORITY", 3);
		row.put("RUN_COUNT", 0);
		row.put("FAILURE_COUNT", 0);
		row.put("RETRY_COUNT", 0);
		row.put("LOGGING_LEVEL", "RUNS");
		row.put("STORE_OUTPUT", "TRUE");
		row.put("STOP_ON_WINDOW_CLOSE", "FALSE");
		row.put("INSTANCE_STICKINESS", "TRUE");
		row.put("SYSTEM", "FALSE");
		row.put("JOB_WEIGHT", 1);
		row.put("DEFERRED_DROP", "FALSE");
		row.put("ALLOW_RUNS_IN_RESTRICTED_MODE", "FALSE");
		row.put("COMMENTS", call.arg(10, "comments"));
		row.put("FLAGS", 0);
		row.put("RESTARTABLE", "FALSE");
		row.put("HAS_CONSTRAINTS", "FALSE");
		row.put("FAIL_ON_SCRIPT_ERROR", "FALSE");
		insert(call.connection(), "SYS.SCHEDULER$_JOB", row);
	}

	/**
	 * create_program(program_name, program_type, program_action, number_of_arguments, enabled,
	 * comments)
	 */
	public static void createProgram(PackageCall call) throws SQLException {
		final String[] name = name(call, call.arg(0, "program_name"));
		final Map<String, Object> row = new LinkedHashMap<>();
		row.put("OWNER", name[0]);
		row.put("PROGRAM_NAME", name[1]);
		row.put("PROGRAM_TYPE", upper(call.arg(1, "program_type")));
		row.put("PROGRAM_ACTION", call.arg(2, "program_action"));
		row.put("NUMBER_OF_ARGUMENTS", number(call.arg(3, "number_of_arguments"), 0));
		row.put("ENABLED", bool(call.arg(4, "enabled"), false) ? "TRUE" : "FALSE");
		row.put("DETACHED", "FALSE");
		row.put("PRIORITY", 3);
		row.put("WEIGHT", 1);
		row.put("HAS_CONSTRAINTS", "FALSE");
		row.put("COMMENTS", call.arg(5, "comments"));
		insert(call.connection(), "SYS.SCHEDULER$_PROGRAM", row);
	}

	/**
	 * define_program_argument(program_name, argument_position, argument_name, argument_type,
	 * default_value, out_argument)
	 */
	public static void defineProgramArgument(PackageCall call) throws SQLException {
		final String[] name = name(call, call.arg(0, "program_name"));
		final Map<String, Object> row = new LinkedHashMap<>();
		row.put("OWNER", name[0]);
		row.put("PROGRAM_NAME", name[1]);
		row.put("ARGUMENT_NAME", upper(call.arg(2, "argument_name")));
		row.put("ARGUMENT_POSITION", number(call.arg(1, "argument_position"), 0));
		row.put("ARGUMENT_TYPE", upper(call.arg(3, "argument_type")));
		row.put("DEFAULT_VALUE", call.arg(4, "default_value"));
		row.put("OUT_ARGUMENT", bool(call.arg(5, "out_argument"), false) ? "TRUE" : "FALSE");
		insert(call.connection(), "SYS.SCHEDULER$_PROGRAM_ARGUMENT", row);
	}

	/**
	 * set_job_argument_value(job_name, argument_position, argument_value)
	 */
	public static void setJobArgumentValue(PackageCall call) throws SQLException {
		final String[] name = name(call, call.arg(0, "job_name"));
		final Map<String, Object> row = new LinkedHashMap<>();
		row.put("OWNER", name[0]);
		row.put("JOB_NAME", name[1]);
		row.put("ARGUMENT_POSITION", number(call.arg(1, "argument_position"), 0));
		row.put("VALUE", call.arg(2, "argument_value"));
		row.put("OUT_ARGUMENT", "FALSE");
		insert(call.connection(), "SYS.SCHEDULER$_JOB_ARGUMENT", row);
	}

	/**
	 * create_schedule(schedule_name, start_date, repeat_interval, end_date, comments)
	 */
	public static void createSchedule(PackageCall call) throws SQLException {
		final String[] name = name(call, call.arg(0, "schedule_name"));
		final Map<String, Object> row = new LinkedHashMap<>();
		row.put("OWNER", name[0]);
		row.put("SCHEDULE_NAME", name[1]);
		row.put("SCHEDULE_TYPE", "CALENDAR");
		row.put("START_DATE", call.arg(1, "start_date"));
		row.put("REPEAT_INTERVAL", call.arg(2, "repeat_interval"));
		row.put("END_DATE", call.arg(3, "end_date"));
		row.put("COMMENTS", call.arg(4, "comments"));
		insert(call.connection(), "SYS.SCHEDULER$_SCHEDULE", row);
	}

	/** @return Owner and name of a [schema.]name; the owner is the session's user when not given */
	private static String[] name(PackageCall call, Object text) throws SQLException {
		if (text == null) {
			throw new SQLException("ORA-27452: invalid name", "99999", 27452);
		}
		return qualified(call, text, user(call));
	}

	private static String[] qualified(PackageCall call, Object text, String owner) {
		if (text == null) {
			return new String[2];
		}
		final List<String> parts = new ArrayList<>();
		for (String part : text.toString().trim().split("\\.")) {
			parts.add(part.startsWith("\"") && part.endsWith("\"") && part.length() > 1
					? part.substring(1, part.length() - 1)
					: part.toUpperCase(Locale.ROOT));
		}
		return parts.size() > 1 ? new String[] { parts.get(0), parts.get(1) } : new String[] { owner, parts.get(0) };
	}

	private static String user(PackageCall call) throws SQLException {
		return Userenv.sysContext(call.connection(), "USERENV", "CURRENT_USER");
	}

	/** @return The number of arguments of the job's program */
	private static Object programArguments(PackageCall call, String[] program) throws SQLException {
		try (PreparedStatement stmt = call.connection().prepareStatement(
				"SELECT NUMBER_OF_ARGUMENTS FROM SYS.SCHEDULER$_PROGRAM WHERE OWNER = ? AND PROGRAM_NAME = ?")) {
			stmt.setString(1, program[0]);
			stmt.setString(2, program[1]);
			try (java.sql.ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("ORA-27476: \"" + program[0] + "\".\"" + program[1] + "\" does not exist",
							"99999", 27476);
				}
				return rs.getBigDecimal(1);
			}
		}
	}

	private static void insert(Connection conn, String table, Map<String, Object> row) throws SQLException {
		final String sql = "INSERT INTO " + table + " (" + String.join(", ", row.keySet()) + ") VALUES ("
				+ String.join(", ", java.util.Collections.nCopies(row.size(), "?")) + ")";
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			int i = 1;
			for (Object value : row.values()) {
				stmt.setObject(i++, value);
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			if (e.getErrorCode() == 1) {
				throw new SQLException("ORA-27477: \"" + row.values().toArray()[0] + "\".\"" + row.values().toArray()[1]
						+ "\" already exists", "99999", 27477);
			}
			throw e;
		}
	}

	private static Object or(Object value, Object otherwise) {
		return value == null ? otherwise : value;
	}

	private static String upper(Object value) {
		return value == null ? null : value.toString().toUpperCase(Locale.ROOT);
	}

	private static Object number(Object value, int otherwise) {
		return value == null ? BigDecimal.valueOf(otherwise) : new BigDecimal(value.toString().trim());
	}

	private static boolean bool(Object value, boolean otherwise) {
		if (value == null) {
			return otherwise;
		}
		return value instanceof Boolean ? (Boolean) value : "TRUE".equalsIgnoreCase(value.toString().trim());
	}
}
