/*
 * Loads scheduler programs and their arguments into SchedulerProgram models, following the pattern
 * of the job handler. generate decides once between DBA_ and ALL_ views and reuses one lazily
 * prepared statement for every selected SCHEDULER_PROGRAM object. It copies the matching row by
 * column label into a program and, only when the program reports arguments, calls processArguments
 * with a second shared statement. A failure stops the loop and is printed, leaving the programs
 * gathered up to that point.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.scheduling.SchedulerArgument;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerProgram;
import oracle.dbtools.common.util.Closeables;

public class MOHSchedulerProgram extends MOHSchedHandler {
	public static final String OBJECT_TYPE= "SCHEDULER_PROGRAM";
	public static final String DBA_TABLE = "SYS.DBA_SCHEDULER_PROGRAMS";
	public static final String ALL_TABLE = "SYS.ALL_SCHEDULER_PROGRAMS";
	public static final String DBA_ARGS_TABLE = "SYS.DBA_SCHEDULER_PROGRAM_ARGS";
	public static final String ALL_ARGS_TABLE = "SYS.ALL_SCHEDULER_PROGRAM_ARGS";

    public MOHSchedulerProgram(DBMExtractionHandlerScheduling dbmeHandler) {
		super(dbmeHandler);
	}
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
						SchedulerProgram prog = new SchedulerProgram();
						// Each property is read by its column label, and an unreadable column is
						// logged and becomes null.
						for(String prop: prog.getPropsList()) {
							String value = null; 
							try {
								value = rs.getString(prop);
							} catch(Exception e) {
								e.printStackTrace();
								System.out.println("propname - "+ prop);
							}
							prog.setProperty(prop, value);
						}
						// The row set is closed before the argument query because the main
						// statement runs again for the next object.
						rs.close();
						res.add(prog);
						// Unlike jobs, programs skip the argument query when the count is zero,
						// and no validation step runs.
						if(prog.getNumberOfArguments() > 0 ) {
							if(statement_a == null) {
								statement_a = conn.prepareStatement(args_sql);
							}
							processArguments(conn, statement_a, prog, dbo);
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
	 * Binds the program's owner and name into the shared statement and appends one
	 * SchedulerArgument per row, in ARGUMENT_POSITION order. An error is printed and keeps the
	 * arguments already added.
	 */
	public void processArguments(Connection conn, PreparedStatement statement, SchedulerProgram prog, DBObject dbo) {
		ResultSet rs = null;
		try {
			statement.setString(1, dbo.getSchema());
			statement.setString(2, dbo.getName());
			rs = statement.executeQuery();
			if(rs != null) {
				while(rs.next()) {
					SchedulerArgument arg = new SchedulerArgument();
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
					prog.addArgument(arg);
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
	 * NLS_ENV sits inside an SQL comment and is not selected. The interval columns use the same
	 * day-and-whole-seconds text formatting as the job query.
	 */
	String getSQL(boolean dba) {
		String sql = 
				"select \n"
				+"p.OWNER,\n"
				+"p.PROGRAM_NAME,\n"
				+"p.PROGRAM_TYPE,\n"
				+"p.PROGRAM_ACTION,\n"
				+"p.NUMBER_OF_ARGUMENTS,\n"
				+"p.ENABLED,\n"
				+"p.DETACHED,\n"
				+"case\n"
				+"when p.SCHEDULE_LIMIT is not null then\n"
				+"replace(to_char(cast(p.SCHEDULE_LIMIT as interval day(3) to second(0)),'DD\" \" HH24:MI:SS'),'+0','+') \n"
				+"else null end as SCHEDULE_LIMIT,\n"
				+"p.MAX_RUNS,\n"
				+"p.MAX_FAILURES,\n"
				+"case\n"
				+"when p.MAX_RUN_DURATION is not null then\n"
				+"replace(to_char(cast(p.MAX_RUN_DURATION as interval day(3) to second(0)),'DD\" \" HH24:MI:SS'),'+0','+') \n"
				+"else null end as MAX_RUN_DURATION,\n"
				+"p.HAS_CONSTRAINTS,\n"
				+"--p.NLS_ENV,\n"
				+"p.COMMENTS\n"
				+"from "+(dba ? DBA_TABLE : ALL_TABLE)+" p\n"
				+"where p.owner = ? and p.PROGRAM_NAME = ?";		
				return sql;
	}
	
	/**
	 * As in the job query, the --, after DEFAULT_VALUE hides the trailing comma, so the select
	 * list ends there.
	 */
	String getArgumentsSQL(boolean dba) {
		String sql = 
				"select\n"
				+"--p.OWNER,\n"
				+"--p.PROGRAM_NAME,\n"
				+"p.ARGUMENT_NAME,\n"
				+"p.ARGUMENT_POSITION,\n"
				+"p.ARGUMENT_TYPE,\n"
				+"p.METADATA_ATTRIBUTE,\n"
				+"p.DEFAULT_VALUE --,\n"
				+"--p.DEFAULT_ANYDATA_VALUE\n"
				+"--p.OUT_ARGUMENT\n"
				+"from "+(dba ? DBA_ARGS_TABLE : ALL_ARGS_TABLE)+" p \n"
				+"where p.owner = ? and p.PROGRAM_NAME = ? \n"
				+"order by p.ARGUMENT_POSITION"		
;
				return sql;
	}
}
