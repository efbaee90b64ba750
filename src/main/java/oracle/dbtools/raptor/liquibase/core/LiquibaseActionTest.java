/*
 * A hand-run driver for LiquibaseApi. It loads the JDBC driver, opens two sessions on one database
 * as two users, and turns off three DBMS_METADATA transform options on the first session. It then
 * runs each API operation in a fixed order and prints every result between banner lines. The
 * changelog generated from hrConn is written to jobs_table.xml, and the later steps preview, apply
 * and roll back that file on hr2Conn, then sync, inspect and validate it on hrConn. Because the
 * steps read that file, generation must run before them, and any exception stops the run with exit
 * status 1.
 */
package oracle.dbtools.raptor.liquibase.core;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import liquibase.configuration.SqlclConfigWrapper;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.exception.ProcessFailedException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A plain class with a main method rather than a framework test; it checks nothing and only prints
 * what each call returns.
 */
public class LiquibaseActionTest {
  public LiquibaseActionTest() {
  }

  /**
   * The steps must stay in this order: jobs_table.xml is created by the GENOBJECT step, every
   * later step reads it, and the rollbacks undo what UPDATE applied.
   */
  public static void main(String[] argv) {
    try {
      // Loading the driver class registers it with DriverManager; if it is absent the program
      // prints a message and returns before any connection is tried.
      Class.forName("oracle.jdbc.driver.OracleDriver");
    } catch (ClassNotFoundException e) {
      System.out.println("Where is your Oracle JDBC Driver?");
      e.printStackTrace();
      return;
    }

    String dbURL = "jdbc:oracle:thin:@dbhost.example:2213/DB213P";
    Connection hrConn = null;
    Connection hr2Conn = null;
    ScriptRunnerContext ctx = null;
    
    try {
      // Generation and inspection steps use this session, while the preview, apply and rollback
      // steps use hr2Conn, so the changelog taken from one schema is applied to the other.
      hrConn = DriverManager.getConnection("jdbc:oracle:thin:@dbhost.example:2213/DB213P", "hr", "<password>");
      hr2Conn = DriverManager.getConnection("jdbc:oracle:thin:@dbhost.example:2213/DB213P", "hr2", "<password>");
      // The transform settings below are per session, so only output that DBMS_METADATA produces
      // on hrConn leaves out storage, tablespace and segment-attribute clauses.
      DBUtil dbUtil = DBUtil.getInstance(hrConn);
      modifyDDL(dbUtil, "off","STORAGE");
      modifyDDL(dbUtil, "off","TABLESPACE");
      modifyDDL(dbUtil, "off", "SEGMENT_ATTRIBUTES");
    
      LiquibaseApi lba = new LiquibaseApi();

      // The context is fetched before output is redirected so that the stream and property changes
      // below act on the same object the API calls use.
      ctx = LiquibaseActions.getContext();
 
      // These values go through the same static setter the API methods use, so they are still set
      // when the later calls run.
      LiquibaseActions.setLbParameter("fail", "true");
      LiquibaseActions.setLbParameter("debug", "true");
      // TODO: set sqlCl and regular cl properties to test

      // capture sqlcl outerror signature
      ByteArrayOutputStream BaS = new ByteArrayOutputStream();
      // Output the context writes through its stream wrapper is buffered into BaS in memory rather
      // than printed to the console.
      BufferedOutputStream BoS = new BufferedOutputStream(BaS);
      ctx.putProperty("script.runner.using.systemout", Boolean.TRUE);
      ctx.set_autoprint(-6);
      ctx.setOutputStreamWrapper(BoS);
      StringWriter stringWriter = new StringWriter();

      System.out.println("############################# GENSCHEMA ############################");
      // The map holds generated results keyed by name; the screen output is read back using the
      // screen file name from the current SqlCl configuration.
      HashMap<String, String> HashResult = lba.genDbSchema(hrConn);
      HashResult.forEach((key, value) -> System.out.println(key + " = " + value));
      System.out.println("#####ScreenOutput###################################################");
      System.out.println(HashResult.get(SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getScreenFileName()));
      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("######################## END GENSCHEMA #############################");
      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");

      System.out.println("############################ GENOBJECT #############################");
      // The lower-case "table" reaches the parameter unchanged, since genDbObjectChangelog only
      // rewrites PACKAGE.
      String StringResult = lba.genDbObjectChangelog(hrConn, "jobs", "table");
      System.out.println(StringResult);
      // Written to the working directory so that every later step can read it by the same relative
      // path.
      BufferedWriter writer = new BufferedWriter(new FileWriter("jobs_table.xml"));
      writer.write(StringResult);
      writer.close();      
      System.out.println("######################### END GENOBJECT ############################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# UPDATESQL ############################");
      String ScreenOutput = lba.doUpdateSql(hr2Conn, "jobs_table.xml", stringWriter);
      System.out.println(ScreenOutput);

      System.out.println("######################### END UPDATESQL ############################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("################################ UPDATE ############################");
  
      ScreenOutput = lba.doUpdate(hr2Conn, "jobs_table.xml");
      System.out.println(ScreenOutput);
    
      System.out.println("############################ END UPDATE ############################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("########################## ROLLBACK SQL ############################");
      // A count of 1 limits the rollback to the last changeset applied.
      ScreenOutput = lba.doRollbackSql(hr2Conn, "jobs_table.xml", 1, stringWriter);
      System.out.println(ScreenOutput);
  
      System.out.println("###################### END ROLLBACK SQL ############################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("########### ########### ROLLBACK OBJECT ############################");
  
      ScreenOutput = lba.doRollback(hr2Conn, "jobs_table.xml", 1);
      System.out.println(ScreenOutput);

      System.out.println("################### END ROLLBACK OBJECT ############################");
 
      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# DATA ########%########################");
    
      StringResult = lba.genTableData(hrConn);
      System.out.println(StringResult);

      System.out.println("############################# END DATA #############################");
     
      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# gencontrolfile #######################");
    
      StringResult = lba.genControlFile(hrConn, "jobs_table.xml");
      System.out.println(StringResult);

      System.out.println("############################# END gencontrolfile ###################");
    
      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# genDbDoc #############################");
    
      // Documentation output goes to ./doc, relative to the working directory.
      ScreenOutput = lba.genDbDoc(hrConn, "jobs_table.xml", "./doc");
      System.out.println(ScreenOutput);
     

      System.out.println("############################# END genDbDoc #########################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# lbChangeLogSync ######################");
   
      ScreenOutput = lba.lbChangeLogSync( hrConn, "jobs_table.xml");
      System.out.println(ScreenOutput);
    
      System.out.println("############################# END lbChangeLogSync ##################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# lbClearCheckSums #####################");
    
      ScreenOutput = lba.lbClearCheckSums(hrConn, "jobs_table.xml");
      System.out.println(ScreenOutput);
  
      System.out.println("############################# END lbClearCheckSums #################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# lbListLocks ##########################");
   
      ScreenOutput = lba.lbListLocks(hrConn, "jobs_table.xml");
      System.out.println(ScreenOutput);
    
      System.out.println("############################# END lbListLocks ######################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# lbReleaseLocks #####$#################");
 
      ScreenOutput = lba.lbReleaseLocks(hrConn, "jobs_table.xml");
      System.out.println(ScreenOutput);
    
      System.out.println("############################# END lbReleaseLocks ###################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# lbStatus #############################");
   
      ScreenOutput = lba.lbStatus(hrConn, "jobs_table.xml");
      System.out.println(ScreenOutput);
    
      System.out.println("############################# END lbStatus #########################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# lbValidate ###########################");   
      
      ScreenOutput = lba.lbValidate(hrConn, "jobs_table.xml");
      System.out.println(ScreenOutput);
     
      System.out.println("############################# END lbValidate #######################");

      System.out.println("#                                                                  #");
      System.out.println("#                                                                  #");
      System.out.println("############################# lbVersion ############################");    
      
      // A static call, so it needs no connection and no changelog parameter.
      ScreenOutput = LiquibaseActions.getLbVersion();
      System.out.println(ScreenOutput);
     
      System.out.println("############################# END lbVersion ########################");

  } catch (Exception e) {
      // TODO check this function
      e.printStackTrace();
      // Any failure in any step ends the process with status 1, so later steps are skipped.
      System.exit(1);
    }  
}

  /**
   * Sets one DBMS_METADATA session transform parameter. The state is compared without regard to
   * case, so "ON" or "on" gives true and any other text, such as "off" or "yes", gives false. A
   * null state throws NullPointerException before the try block.
   */
  private static void modifyDDL(DBUtil dbUtil, String state, String option)throws ProcessFailedException{
    String optionSQL = "";

    if ("on".equals(state.toLowerCase()))
      optionSQL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,true); end;";
    else
      optionSQL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,false); end;";
    
    // The option name goes in as the bind :OPTION rather than being spliced into the PL/SQL text.
    Map<String, String> binds = new HashMap<>();
    binds.put("OPTION", option);
    try {
      dbUtil.execute(optionSQL, binds);
    } catch (Exception e) {
      // A ProcessFailedException from execute is rethrown as is, so it is not wrapped twice. Any
      // other exception is wrapped with a method name taken from the current thread's stack trace.
      if (e instanceof ProcessFailedException) {
        throw (ProcessFailedException)e;
      }
      throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
    }
  }
}
