/*
 * A thin facade over LiquibaseActions. Each public method stores its inputs as named parameters
 * through the static LiquibaseActions.setLbParameter, sets isSqlCl to "false", and then calls the
 * matching *Work method, which returns the result. Parameters are not passed to the *Work calls,
 * and no method here clears a value an earlier call set, such as count, date, name or type. A
 * PropertyNotFoundException from setting a parameter is logged and rethrown as
 * ProcessFailedException, except in genOrdsObjectChangelog, which lets it propagate.
 */
package oracle.dbtools.raptor.liquibase.core;

import java.io.StringWriter;
import java.sql.Connection;
import java.util.HashMap;

import oracle.dbtools.raptor.liquibase.exception.ProcessFailedException;
import oracle.dbtools.raptor.liquibase.exception.PropertyNotFoundException;

/**
 * Has no fields: all state goes through LiquibaseActions, so any instance behaves the same as any
 * other.
 */
public class LiquibaseApi
{
	public LiquibaseApi(){
		super();
	}

	/**
	 * Rollback by count that applies the changes; passing a null writer to doRollbackWork is the
	 * only difference from the doRollbackSql variant with the same arguments.
	 */
	public String doRollback(Connection conn, String changelog, int count ) throws Exception {
			
		try {
			LiquibaseActions.setLbParameter("isSqlCl", "false");
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter(LiquibaseActions.ACTION_NAME, LiquibaseActions.LB_ROLLBACK_ACTION);
			// The count is turned into its decimal text, so 1 becomes "1"; no range check happens
			// here, so 0 or a negative value is passed through.
			LiquibaseActions.setLbParameter("count", String.valueOf(count));
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			// The wrapped exception carries a method name taken from the current thread's stack
			// trace; every catch block in this class follows the same pattern.
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.doRollbackWork(conn, null);
	}
	
	/**
	 * Rollback by date; the date string is stored as given and is not parsed or checked here.
	 */
	public String doRollback(Connection conn, String changelog, String date ) throws Exception {
		
		try {
			LiquibaseActions.setLbParameter("isSqlCl", "false");
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter(LiquibaseActions.ACTION_NAME, LiquibaseActions.LB_ROLLBACK_ACTION);
			LiquibaseActions.setLbParameter("date", date);
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.doRollbackWork(conn, null);
	}
	
	/**
	 * Same parameters as the count-based doRollback, but the caller's writer goes to
	 * doRollbackWork instead of null.
	 */
	public String doRollbackSql(Connection conn, String changelog, int count, StringWriter writer) throws Exception {
		try {
			LiquibaseActions.setLbParameter("isSqlCl", "false");
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter(LiquibaseActions.ACTION_NAME, LiquibaseActions.LB_ROLLBACK_ACTION);
			LiquibaseActions.setLbParameter("count", String.valueOf(count));
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.doRollbackWork(conn, writer);
	}
	
	/**
	 * Date-based counterpart of the method above; the writer is again the only difference from
	 * doRollback with a date.
	 */
	public String doRollbackSql(Connection conn, String changelog, String date, StringWriter writer) throws Exception {
		try {
			LiquibaseActions.setLbParameter("isSqlCl", "false");
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter(LiquibaseActions.ACTION_NAME, LiquibaseActions.LB_ROLLBACK_ACTION);
			LiquibaseActions.setLbParameter("date", date);
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.doRollbackWork(conn, writer);
	}
	
	/**
	 * Uses the same update action as doUpdateSql; the null writer passed to doUpdateWork is the
	 * only difference.
	 */
	public String doUpdate(Connection conn, String changelog) throws Exception {
		try {
			LiquibaseActions.setLbParameter("isSqlCl", "false");
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter(LiquibaseActions.ACTION_NAME, LiquibaseActions.LB_UPDATE_ACTION);

		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.doUpdateWork(conn, null);
	}
	
	/**
	 * The writer goes to doUpdateWork unchanged.
	 */
	public String doUpdateSql(Connection conn, String changelog, StringWriter writer) throws Exception {
		try {
			LiquibaseActions.setLbParameter("isSqlCl", "false");
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter(LiquibaseActions.ACTION_NAME, LiquibaseActions.LB_UPDATE_ACTION);
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.doUpdateWork(conn,writer);
	}
	
	/**
	 * Sets only isSqlCl, so genApexObjectChangelogsWork sees whatever other parameters earlier
	 * calls left behind.
	 */
	public HashMap<String, String> genApexObjectChangelogs (Connection conn) throws ProcessFailedException{

		try {
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.genApexObjectChangelogsWork(conn);	
	}
		
	/**
	 * The changelog parameter is set before isSqlCl; if that first call fails, isSqlCl is not set.
	 */
	public String genControlFile(Connection conn,  String changelog) throws ProcessFailedException {
		try {
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.genControlFileWork(conn);	
	}
	
	/**
	 * Also stores the target directory as the dir parameter for genDbDocWork.
	 */
	public String genDbDoc(Connection conn, String changelog, String dir) throws ProcessFailedException {
		try {
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter("dir", dir);		
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.genDbDocWork(conn);	
	}
	
	/**
	 * Stores name and type for genDbObjectChangelogWork.
	 */
	public String genDbObjectChangelog(Connection conn, String name, String type) throws ProcessFailedException {
		
		try {
			LiquibaseActions.setLbParameter("name", name);
			// PACKAGE translates to PACKAGE_SPEC
			if ("PACKAGE".equals(type.toUpperCase())){
				type = "PACKAGE_SPEC";
			}
			LiquibaseActions.setLbParameter("type", type);
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.genDbObjectChangelogWork(conn);	
	}
	
	public HashMap<String, String> genDbSchema(Connection conn) throws ProcessFailedException {
		
		try {
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.genDbSchemaWork(conn);	
	}
	
	/**
	 * Stores the credentials and URL for genDiffWork as parameters and sets log to "false".
	 */
	public HashMap <String, String> genDiff(Connection conn, String user, String pass, String url, String style) 
			                        throws ProcessFailedException {
		try {
			LiquibaseActions.setLbParameter("user", user);
			LiquibaseActions.setLbParameter("password", pass);
			LiquibaseActions.setLbParameter("url", url);
			LiquibaseActions.setLbParameter("log", "false");
			// The match is exact and case-sensitive: only "changelog" sets report to "false",
			// while "Changelog", null or any other style sets it to "true".
			if ("changelog".equals(style)) {
				LiquibaseActions.setLbParameter("report", "false");				
			}
			else {
				LiquibaseActions.setLbParameter("report", "true");								
			}
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		
		return LiquibaseActions.genDiffWork(conn);

	}
	
	/**
	 * Unlike the other methods, there is no catch here, so a PropertyNotFoundException reaches the
	 * caller unwrapped and nothing is logged.
	 */
	public String genOrdsObjectChangelog(Connection  conn, String name, String type)
			                             throws ProcessFailedException, PropertyNotFoundException {
		
		LiquibaseActions.setLbParameter("name", name);
		LiquibaseActions.setLbParameter("type", type);
		LiquibaseActions.setLbParameter("isSqlCl", "false");
		return LiquibaseActions.genOrdsObjectChangelogWork(conn);	
	}
	
	/**
	 * Like genDbSchema, it sets only isSqlCl before delegating.
	 */
	public String genTableData(Connection conn) throws ProcessFailedException {
		
		try {
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.genTableDataWork(conn);	
	}
	
	/**
	 * Each lb* method below stores the changelog and then isSqlCl before delegating, so its *Work
	 * method reads the file named by the latest changelog parameter.
	 */
	public String lbChangeLogSync(Connection conn,  String changelog) throws ProcessFailedException {

		try {
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.lbChangeLogSyncWork(conn);	
	}
	
	/**
	 * Stores the changelog and isSqlCl before calling lbClearCheckSumsWork.
	 */
	public String lbClearCheckSums(Connection conn,  String changelog) throws ProcessFailedException {

		try {
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.lbClearCheckSumsWork(conn);	
	}
	
	/**
	 * The changelog is stored even for listing locks, so lbListLocksWork has it available.
	 */
	public String lbListLocks(Connection conn,  String changelog) throws ProcessFailedException {

		try {
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.lbListLocksWork(conn);	
	}
	
	/**
	 * Same parameter setup as lbListLocks before lbReleaseLocksWork runs.
	 */
	public String lbReleaseLocks(Connection conn,  String changelog) throws ProcessFailedException {

		try {
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.lbReleaseLocksWork(conn);	
	}
	
	/**
	 * Sets up the same two parameters before calling lbStatusWork.
	 */
	public String lbStatus(Connection conn,  String changelog) throws ProcessFailedException {

		try {
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.lbStatusWork(conn);	
	}
	
	/**
	 * Sets up the same two parameters before calling lbValidateWork.
	 */
	public String lbValidate(Connection conn,  String changelog) throws ProcessFailedException {

		try {
			LiquibaseActions.setLbParameter("changelog", changelog);
			LiquibaseActions.setLbParameter("isSqlCl", "false");
		} catch (PropertyNotFoundException e) {
			LiquibaseActions.log(e, LiquibaseApi.class);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		return LiquibaseActions.lbValidateWork(conn);	
	}
	
	
}
