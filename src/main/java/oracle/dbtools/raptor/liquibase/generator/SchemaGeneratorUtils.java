/*
 * Creates and removes the database table and package used for capture. Each operation runs named
 * SQL taken from the QueryUtils XML query store, either through ScriptExecutor with output
 * discarded or through DBUtil for single-value checks. createCaptureObjects drops any existing
 * capture table and recreates it, but creates the package only when it is missing, so the table
 * always starts empty while an existing package is kept. The create and drop helpers read the
 * script runner's error flag and last error message from its context properties and throw
 * CustomSqlException on error. dropCaptureObjects drops the package before the table.
 */
package oracle.dbtools.raptor.liquibase.generator;

import java.io.BufferedOutputStream;
import java.sql.Connection;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;
import oracle.dbtools.raptor.liquibase.exception.CustomSqlException;
import oracle.dbtools.raptor.liquibase.exception.ProcessFailedException;
import oracle.dbtools.raptor.liquibase.util.LiquibaseFileUtils;
import oracle.dbtools.raptor.liquibase.util.NullOutputStream;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Class for handling the creation of objects needed for the capture API
 */
public class SchemaGeneratorUtils {
	public static void createCaptureObjects(Connection conn) throws ProcessFailedException {
		// create structures needed
		try {
			// clean up existing artifacts if any
			if (doesCaptureTableExist(conn)) {
				dropCaptureTable(conn);
			}
			// then create the objects needed
			createCaptureTable(conn);
			if (!doesCapturePackageExist(conn)) {
				createCapturePackage(conn);
			}
		}
		catch (Exception e) {
			LiquibaseActions.log(e, LiquibaseFileUtils.class);
			// Any failure is logged, then wrapped with this method's name as the message. Stack
			// element 0 is getStackTrace itself, so element 1 is createCaptureObjects.
			throw new ProcessFailedException(e,Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}
	public static void createCapturePackage(Connection conn) throws CustomSqlException {
		   ScriptExecutor m_executor = new ScriptExecutor(conn);
		   String createOrderRowProc = QueryUtils.getXMLQueries().getQuery("createCapturePackage", conn).getSql();
		   m_executor.setStmt(createOrderRowProc);
		   // Script output goes to a NullOutputStream, so only the context properties read below
		   // report success or failure.
		   m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
		   m_executor.run();
	       //Get the context of the execution to look for errors
		   ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
		   Boolean hasErrors = (Boolean)m_scriptRunnerContext.getProperties().get("sqldev.error");
		   String error = (String)m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode"); 
		   // The sqldev.error property is unboxed here, so it must be set after run(). When it is
		   // true, the last error message becomes the exception message.
		   if (hasErrors) {
		       throw new CustomSqlException(error);
		   }
	}
	public static void createCaptureTable(Connection conn) throws CustomSqlException {
		   ScriptExecutor m_executor = new ScriptExecutor(conn);
		   String createCaptureTable = QueryUtils.getXMLQueries().getQuery("createCaptureTable", conn).getSql();
		   m_executor.setStmt(createCaptureTable);
		   m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
		   m_executor.run();
		   //Get the context of the execution to look for errors
		   ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
		   Boolean hasErrors = (Boolean)m_scriptRunnerContext.getProperties().get("sqldev.error");
		   String error = (String)m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode"); 
		   if (hasErrors) {
		       throw new CustomSqlException(error);
		   }
	}
	public static boolean doesCapturePackageExist(Connection conn) {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		String count = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("checkLbPackage", conn).getSql());
		// The check query returns one column as text, read as a count: zero means absent and any
		// other number means present. A non-numeric result makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(count)!=0;
	}
	public static boolean doesCaptureTableExist(Connection conn) {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		String count = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("checkLbtable", conn).getSql());
		// Same count rule as the package check, using the checkLbtable query.
		return Integer.parseInt(count)!=0;
	}
	/**
	 * Each drop is tried on its own, so a CustomSqlException from the package drop does not stop
	 * the table drop. Runtime exceptions are not caught and still propagate.
	 */
	public static void dropCaptureObjects(Connection conn) throws ProcessFailedException {
		// drop structures, ignoring failures
		try {
			dropCapturePackage(conn);
		}
		catch (CustomSqlException ee) {}
		
		try {
			dropCaptureTable(conn);
		}
		catch (CustomSqlException ee) {}
	}
	public static void dropCapturePackage(Connection conn) throws CustomSqlException {
		   ScriptExecutor m_executor = new ScriptExecutor(conn);
		   String dropCapturePackage = QueryUtils.getXMLQueries().getQuery("dropCapturePackage", conn).getSql();
		   m_executor.setStmt(dropCapturePackage);
		   m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
		   m_executor.run();
		   //Get the context of the execution to look for errors
		   ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
		   Boolean hasErrors = (Boolean)m_scriptRunnerContext.getProperties().get("sqldev.error");
		   String error = (String)m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode"); 
		   if (hasErrors) {
		       throw new CustomSqlException(error);
		   }
	}
	/**
	 * createCaptureObjects calls this only when doesCaptureTableExist reports the table, so an
	 * error raised here aborts the whole setup.
	 */
	public static void dropCaptureTable(Connection conn) throws CustomSqlException {
		   ScriptExecutor m_executor = new ScriptExecutor(conn);
		   String dropCaptureTable = QueryUtils.getXMLQueries().getQuery("dropCaptureTable", conn).getSql();
		   m_executor.setStmt(dropCaptureTable);
		   m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
		   m_executor.run();	
		   //Get the context of the execution to look for errors
		   ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
		   Boolean hasErrors = (Boolean)m_scriptRunnerContext.getProperties().get("sqldev.error");
		   String error = (String)m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode"); 
		   if (hasErrors) {
		       throw new CustomSqlException(error);
		   }
	}
}
