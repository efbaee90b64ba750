/*
 * Loads scheduler jobs and their arguments into SchedulerJob models. generate asks once whether
 * the session has DBA access and builds both queries against either the DBA_ or the ALL_
 * dictionary views. For each selected SCHEDULER_JOB object it binds owner and name, copies the
 * matching row column by column into a job, and runs the argument query through processArguments
 * when the job has arguments or a program name. Both statements are prepared on first need, reused
 * for later objects and closed together at the end.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.scheduling.JobArgument;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.common.util.Closeables;

public class MOHSchedulerJob extends MOHSchedHandler {
	public static final String OBJECT_TYPE = "SCHEDULER_JOB";
	public static final String DBA_TABLE = "SYS.DBA_SCHEDULER_JOBS";
	public static final String ALL_TABLE = "SYS.ALL_SCHEDULER_JOBS";
	public static final String DBA_ARGS_TABLE = "SYS.DBA_SCHEDULER_JOB_ARGS";
	public static final String ALL_ARGS_TABLE = "SYS.ALL_SCHEDULER_JOB_ARGS";

	public MOHSchedulerJob(DBMExtractionHandlerScheduling dbmeHandler) {
		super(dbmeHandler);
	}

	/**
	 * Objects of other types are skipped and a name with no row adds nothing, so the result can be
	 * shorter than the input. Any failure stops the loop, is printed, and the jobs collected so
	 * far are returned.
	 */
	public List<SchedulerObject> generate(Connection conn, List<DBObject> selectedObjects) throws Exception {
		
		boolean dba = isDBA(conn);
		String sql = getSQL(dba);
		String args_sql = getArgumentsSQL(dba);
		List<SchedulerObject> res = new ArrayList<>();
		PreparedStatement statement = null;
		ResultSet rs = null;
		PreparedStatement statement_a = null;
		try {
			for(DBObject dbo: selectedObjects) {
				if(OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
					if(statement == null) {
						statement = conn.prepareStatement(sql);
					}
					statement.setString(1, dbo.getSchema());
					statement.setString(2, dbo.getName());
					rs = statement.executeQuery();
					if(rs != null && rs.next()) {	
						SchedulerJob job = new SchedulerJob();
						// Each property name is read as a column label, so the select list in
						// getSQL has to supply it. A column that cannot be read is logged and
						// stored as null instead of aborting the job.
						for(String prop: job.getPropsList()) {
							String value = null; 
							try {
								value = rs.getString(prop);
							} catch(Exception e) {
								e.printStackTrace();
								System.out.println("propname - "+ prop);
							}
							job.setProperty(prop, value);
						}
						// The job is added before validate runs, so a job whose validation throws
						// is still in the returned list when the catch below ends the loop.
						res.add(job);
						job.validate();
						// The row set is closed here because the next object executes the same
						// statement again.
						rs.close();
						String pname = job.getProgramName();
						// Arguments are fetched whenever a program name is set, even if the job
						// itself reports zero arguments.
						if(job.getNumberOfArguments() > 0 || pname != null) {
							if(statement_a == null) {
								statement_a = conn.prepareStatement(args_sql);
							}
							processArguments(conn, statement_a, job, dbo);
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		} finally {
			Closeables.close(rs, statement, statement_a);
		}	
		return res;
	}
	/**
	 * Dates become text in the pattern YYYY-MM-DD"T"HH24:MI:SS followed by the time zone region.
	 * Interval columns are cast to days and whole seconds, turned into text, and have the zero
	 * after each '+' removed. The last column is derived from FLAGS with bitand, giving 'TRUE' or
	 * 'FALSE'.
	 */
	String getSQL(boolean dba) {
		String sql = 
				"select\n"
				+"j.OWNER,\n"
				+"j.JOB_NAME,\n"
				+"j.JOB_SUBNAME,\n"
				+"j.JOB_STYLE,\n"
				+"j.JOB_CREATOR,\n"
				+"j.CLIENT_ID,\n"
				+"j.GLOBAL_UID,\n"
				+"j.PROGRAM_OWNER,\n"
				+"j.PROGRAM_NAME,\n"
				+"j.JOB_TYPE,\n"
				+"j.JOB_ACTION,\n"
				+"j.NUMBER_OF_ARGUMENTS,\n"
				+"j.SCHEDULE_OWNER,\n"
				+"j.SCHEDULE_NAME,\n"
				+"j.SCHEDULE_TYPE,\n"
				+"to_char( j.START_DATE ,'YYYY-MM-DD\"T\"HH24:MI:SS TZR') as START_DATE,\n"
				+"j.REPEAT_INTERVAL,\n"
				+"j.EVENT_QUEUE_OWNER,\n"
				+"j.EVENT_QUEUE_NAME,\n"
				+"j.EVENT_QUEUE_AGENT,\n"
				+"j.EVENT_CONDITION,\n"
				+"j.EVENT_RULE,\n"
				+"j.FILE_WATCHER_OWNER,\n"
				+"j.FILE_WATCHER_NAME,\n"
				+"to_char( j.END_DATE ,'YYYY-MM-DD\"T\"HH24:MI:SS TZR') as END_DATE,\n"
				+"j.JOB_CLASS,\n"
				+"j.ENABLED,\n"
				+"j.AUTO_DROP,\n"
				+"j.RESTART_ON_RECOVERY,\n"
				+"j.RESTART_ON_FAILURE,\n"
				+"j.STATE,\n"
				+"j.JOB_PRIORITY,\n"
				+"j.RUN_COUNT,\n"
				+"j.UPTIME_RUN_COUNT,\n"
				+"j.MAX_RUNS,\n"
				+"j.FAILURE_COUNT,\n"
				+"j.UPTIME_FAILURE_COUNT,\n"
				+"j.MAX_FAILURES,\n"
				+"j.RETRY_COUNT,\n"
				+"to_char( j.LAST_START_DATE ,'YYYY-MM-DD\"T\"HH24:MI:SS TZR') as LAST_START_DATE,\n"
				+"j.LAST_RUN_DURATION,\n"
				+"to_char( j.NEXT_RUN_DATE ,'YYYY-MM-DD\"T\"HH24:MI:SS TZR') as NEXT_RUN_DATE,\n"
				+"case\n"
				+"when j.SCHEDULE_LIMIT is not null then\n"
				+"replace(to_char(cast(j.SCHEDULE_LIMIT as interval day(3) to second(0)),'DD\" \" HH24:MI:SS'),'+0','+') \n"
				+"else null end as SCHEDULE_LIMIT,\n"
				+"case\n"
				+"when j.MAX_RUN_DURATION is not null then\n"
				+"replace(to_char(cast(j.MAX_RUN_DURATION as interval day(3) to second(0)),'DD\" \" HH24:MI:SS'),'+0','+') \n"
				+"else null end as MAX_RUN_DURATION,\n"
				+"j.LOGGING_LEVEL,\n"
				+"j.STORE_OUTPUT,\n"
				+"j.STOP_ON_WINDOW_CLOSE,\n"
				+"j.INSTANCE_STICKINESS,\n"
				+"j.RAISE_EVENTS,\n"
				+"j.SYSTEM,\n"
				+"j.JOB_WEIGHT,\n"
				+"j.NLS_ENV,\n"
				+"j.SOURCE,\n"
				+"j.NUMBER_OF_DESTINATIONS,\n"
				+"j.DESTINATION_OWNER,\n"
				+"j.DESTINATION,\n"
				+"j.CREDENTIAL_OWNER,\n"
				+"j.CREDENTIAL_NAME,\n"
				+"j.INSTANCE_ID,\n"
				+"j.DEFERRED_DROP,\n"
				+"j.ALLOW_RUNS_IN_RESTRICTED_MODE,\n"
				+"j.COMMENTS,\n"
				+"j.FLAGS,\n"
				+"j.RESTARTABLE,\n"
				+"j.HAS_CONSTRAINTS,\n"
				+"j.CONNECT_CREDENTIAL_OWNER,\n"
				+"j.CONNECT_CREDENTIAL_NAME,\n"
				+"j.FAIL_ON_SCRIPT_ERROR,\n"
				+"decode(bitand(j.flags,2147483648),0,'FALSE','TRUE') PARALLEL_INSTANCES \n"
				+"from "+(dba ? DBA_TABLE : ALL_TABLE)+" j\n"
				+"where j.owner = ? and j.JOB_NAME = ?";		
				return sql;
	}
	
	/**
	 * Rebinds the caller's prepared statement to the job's owner and name and turns every row into
	 * a JobArgument, in ARGUMENT_POSITION order. Errors are printed, and arguments already added
	 * stay on the job.
	 */
	public void processArguments(Connection conn, PreparedStatement statement, SchedulerJob job, DBObject dbo) {
		ResultSet rs = null;
		try {
			statement.setString(1, dbo.getSchema());
			statement.setString(2, dbo.getName());
			rs = statement.executeQuery();
			if(rs != null) {
				while(rs.next()) {
					JobArgument arg = new JobArgument();
					for(String prop: arg.getPropsList()) {
						String value = null; 
						try {
							value = rs.getString(prop);
						} catch(Exception e) {
							e.printStackTrace();
							System.out.println("propname - "+ prop);
						}
						arg.setProperty(prop, value);
					}
					job.addArgument(arg);
				}
				rs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Closeables.close(rs);
		}		
	}
	
	/**
	 * Lines starting with -- are SQL comments, and the --, after VALUE hides the trailing comma,
	 * so VALUE ends the select list.
	 */
	String getArgumentsSQL(boolean dba) {
		String sql = 
				"select\n"
				+"--p.OWNER,\n"
				+"--p.JOB_NAME,\n"
				+"p.ARGUMENT_NAME,\n"
				+"p.ARGUMENT_POSITION,\n"
				+"p.ARGUMENT_TYPE,\n"
				+"p.VALUE --,\n"
				+"--p.ANYDATA_VALUE\n"
				+"--p.OUT_ARGUMENT\n"
				+"from "+(dba ? DBA_ARGS_TABLE : ALL_ARGS_TABLE)+" p \n"
				+"where p.owner = ? and p.JOB_NAME = ? \n"
				+"order by p.ARGUMENT_POSITION"		
				;		
				return sql;
	}
}
