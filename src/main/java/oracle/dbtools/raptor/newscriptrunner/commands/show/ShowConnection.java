/*
 * Answers "show connection" by printing the user and URL, privilege, connect identifier, database
 * version, and the nolog and preliminary-auth flags. handleShow declines connections that are not
 * Oracle connections and otherwise delegates to doShowConnection. That method holds LockManager's
 * lock on the passed connection while reading its metadata and releases it in a finally block. Any
 * exception during the lookup ends the report with a single "Unable to gather information" line.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.jdbc.OracleConnection;

/**
 * 
 * show details of the current connection
 * 
 */
@Restricted(level=Restricted.Level.R4)
public class ShowConnection implements  IShowCommand, IShowPrefixNameNewline {
	private static final String[] SHOWCONNECTION = { "connection"};
	@Override
	public String[] getShowAliases() {
		return SHOWCONNECTION;
	}
	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		// A null current connection is not rejected here; doShowConnection then writes nothing if
		// the passed connection is also null.
		if( ctx.getCurrentConnection()!=null && !(ctx.getCurrentConnection() instanceof OracleConnection) ) {
			 // Not connected to oracle database
			return false;
		}
		return doShowConnection( conn, ctx,  cmd);
	}
	@Override
	public boolean needsDatabase() {
		return true;
	}
	@Override
	public boolean inShowAll() {
		return false;
	}


		
	public boolean doShowConnection(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        StringBuffer sb = new StringBuffer();
        try {
            // When the connection is null or the lock is not obtained, nothing is reported, yet
            // the method still returns true.
            if (conn!=null && LockManager.lock(conn)) {
            try {
                DatabaseMetaData dbmd = conn.getMetaData(); 
                String url     = dbmd.getURL();
                String user    = dbmd.getUserName();
                String role    = ctx.getPrivilege( ScriptRunnerContext.SqlplusVariable._PRIVILEGE.toString() );
                String conid   = ctx.getConnectionID( ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString() );
                String version = dbmd.getDatabaseProductVersion();
                ctx.write("CONNECTION:\n "+user+"@"+url+" "+role+"\n");
                
                if(conid!=null && !conid.equals("")){
                    ctx.write("CONNECTION_IDENTIFIER:\n "+conid+"\n");
                }
                // The version is omitted only when the PRELIM_AUTH property equals Boolean.TRUE;
                // absent or any other value shows it.
                if(version!=null && !version.equals("") && 
                		( ctx.getProperty( "script.runner.PRELIM_AUTH" ) == null || !Boolean.valueOf( ctx.getProperty( "script.runner.PRELIM_AUTH" ).equals( Boolean.TRUE ))) ) {
                    // Each line of a multi-line version string is indented by one space to match
                    // the other values.
                    ctx.write("CONNECTION_DB_VERSION:\n "+version.replace("\n", "\n ")+"\n");
                }
                
                // nolog
                Boolean nologBool = (Boolean)ctx.getProperty( "script.runner.sqlplus.nolog" );
                String nologReport = "false";
                if (nologBool != null && nologBool.equals( Boolean.TRUE ))
                {
                    nologReport = "true";
                }
                // NOLOG has no trailing newline because the PRELIMAUTH text that follows begins
                // with one.
                ctx.write( "NOLOG:\n " + nologReport );
                
                // privileged connection
                Boolean prelimAuth = (Boolean)ctx.getProperty( "script.runner.PRELIM_AUTH" );
                String prelimAuthReport = "false";
                if (prelimAuth != null && prelimAuth.equals( Boolean.TRUE ))
                {
                    prelimAuthReport = "true";
                }
                ctx.write( "\nPRELIMAUTH:\n " + prelimAuthReport + "\n" );
                
            }finally {
                LockManager.unlock(conn);
            }
            }

        } catch (Exception e) {
            // Lines written before the failure stay in the output; the buffer holds only this
            // error text.
            sb.append("\nUnable to gather information\n");
        }
        ctx.write(sb.toString());
        return true; // no errors
   }
}
