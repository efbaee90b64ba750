/*
 * Implements SET AUTOCOMMIT and the per-statement commits that follow from it, keeping all state
 * as ScriptRunnerContext properties: the setting under script.runner.autocommit.setting, a
 * statement count under script.runner.autocommit.counter, and an error flag. doHandleCmd splits
 * and checks the command text, reports malformed forms, and hands well-formed ones to
 * doAutoCommitCommand, which stores ON, OFF or a count from 0 to 2000000000. Around each
 * statement, doBeginWatcher clears the error flag, and doEndWatcher then commits, counts toward
 * the next commit, or resets the count. doCommit holds the LockManager lock on the current
 * connection during the commit.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.R4_ABORT_SCRIPT) 

public class SetAutoCommit extends AForAllStmtsCommand {

    private static final SQLCommand.StmtSubType s_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_AUTOCOMMIT;

    final private static String SET = "(?i:set)";
    /**
     * Accepts auto followed by any prefix of commit, case-insensitively, so auto, autoc and
     * autocommit all match.
     */
    final private static String AUTOCOMMIT = "(?i:auto(?:|c|co|com|comm|commi|commit))";

    /**
     * Used with matches(), so the whole text must fit: "set auto 5" and "set auto 5 " match, but
     * "set auto 5x" and "set auto 5 x" do not. The value group is case-sensitive, which is why
     * doHandleCmd lowercases the text before matching.
     */
    final private static String OBJECTNAME = SET + "\\s+" + AUTOCOMMIT + "\\s+" + "(on|off|imm|immediate|\\d+(\\s+|$))";

    /**
     * The name of the system property read here is itself taken from the Messages bundle under key
     * SetAutoCommit.1.
     */
    final private static String LINE_SEPARATOR = System.getProperty(Messages.getString("SetAutoCommit.1"));  //$NON-NLS-1$
    
    public SetAutoCommit() {
        super(s_cmdStmtSubType);
    }

    @Override
   	public void doBeginWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
       {
          // doEndWatcher skips the commit while this flag is TRUE, so clearing it before each
          // statement limits the check to that statement.
          ctx.putProperty("script.runner.autocommit.errorFlag", Boolean.FALSE);    

       }    

    @Override
    public void doEndWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        if (ctx != null && ctx.getProperty("script.runner.sqlplus.nolog") != null) {
          
           // Only a property value equal to Boolean true stops processing; a String "true", for
           // example, does not.
           if (((Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(true)))))
           {
              return;
           }
        }

        try {
            // If the setting is absent, the equals call below throws NullPointerException, which
            // the catch at the end logs as a warning.
            Long commitSetting=(Long)ctx.getProperty("script.runner.autocommit.setting"); //$NON-NLS-1$
            if (commitSetting.equals(ScriptRunnerContext.AUTOCOMMITOFF) || commitSetting.equals(new Long(0))) {
                return;
            }

            switch (cmd.getStmtSubType()) {
                case G_S_INSERT:
                case G_S_UPDATE:
                case G_S_DELETE:
                case G_S_EXECUTE:
                case G_S_BEGIN:
                       // A failed statement neither commits nor advances the counter.
                       if (ctx.getProperty("script.runner.autocommit.errorFlag")!=null && (Boolean)ctx.getProperty("script.runner.autocommit.errorFlag")) {
                          // An error occured, skip I.E. do not commit.
                          return;
                       }  
                       
                       if (commitSetting.equals(ScriptRunnerContext.AUTOCOMMITON)) {
                           doCommit(ctx);
                       } else {
                           // With a setting of 3, successive statements store counter values 1 and
                           // 2, and the third reaches 3, which resets the counter to 0 and
                           // commits. The result is one commit per three successful statements.
                           Long commitValue=(Long)ctx.getProperty("script.runner.autocommit.counter");
                           commitValue++;
                           if (commitSetting.equals(commitValue))
                            {
                              ctx.putProperty("script.runner.autocommit.counter", new Long(0));
                              doCommit(ctx);
                            }
                           else
                            {
                              ctx.putProperty("script.runner.autocommit.counter", commitValue);
                            }
                       }
                       break;
                case G_S_SET_AUTOCOMMIT:
                case G_S_COMMIT:
                case G_S_ROLLBACK_PLUS:
                case G_S_ROLLBACK_SQL:
                       // An explicit COMMIT, ROLLBACK or new SET AUTOCOMMIT restarts the count, so
                       // the next automatic commit comes a full N statements later.
                       ctx.putProperty("script.runner.autocommit.counter", new Long(0)); 
                       break;
                default:
                       return;
            }
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
            
    }

    private void doCommit(ScriptRunnerContext ctx) {

        Connection lockedConn = ctx.getCurrentConnection();
        if (lockedConn == null) {
            ctx.write(ScriptRunnerDbArb.getString("NOT_CONNECTED") + LINE_SEPARATOR); //$NON-NLS-1$
            return;
        }
        boolean amILocked = false;
        try {
            // The commit runs only if the lock is granted; when lock returns false, nothing is
            // committed and nothing is written.
            if (amILocked = LockManager.lock(lockedConn)) {
                ctx.getCurrentConnection().commit();
                // A feedback level of -2 suppresses the success message but not the failure
                // messages.
                if (ctx.getFeedback() != -2) {
                    ctx.write(Messages.getString("COMMIT_COMPLETE") + LINE_SEPARATOR); //$NON-NLS-1$
                }
            }
        } catch (SQLException e) {
            ctx.write(Messages.getString("COMMIT_FAILED") + LINE_SEPARATOR); //$NON-NLS-1$
            ctx.write(e.getLocalizedMessage() + LINE_SEPARATOR);
        } finally {
            // Unlock is attempted only when this call took the lock, and any exception from unlock
            // is swallowed.
            if (amILocked) {
                try{
                    LockManager.unlock(lockedConn);
                }catch (Exception e1){               
                }
            }
        }

    }

    @Override
    public boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
         
         if (ctx != null && ctx.getProperty("script.runner.sqlplus.nolog") != null) {
          if (((Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(true)))))
           {
                return false;
           }
         }
         
        // Tokens are split on any whitespace; for example, "SET AUTOCOMMIT 10 x" gives four
        // tokens, and extra[2] is "10".
        String[] extra = cmd.getSql().trim().split("\\s+"); //$NON-NLS-1$
        if(cmd.getSql().toLowerCase().matches(OBJECTNAME)){
            return doAutoCommitCommand(ctx, cmd, extra);
        }else if (extra.length == 3){
            String x = extra[2];
            if (!Character.isDigit(x.charAt(0))) {
                try {
                    String in_str = extra[2];
                    int a = Integer.parseInt(in_str);
                    if(a<0 || a>2000000000){
                        ctx.write(String.valueOf(Messages.getString("SetAutoCommit.3")));  //$NON-NLS-1$
                    }
                    return true;
                } catch (NumberFormatException ex) {
                    String errorTab = "autocommit"; //$NON-NLS-1$
                    ctx.write(MessageFormat.format(Messages.getString("SetAutoCommit.4"), errorTab, extra[2])); //$NON-NLS-1$
                    ctx.write(Messages.getString("SETAUTOUSAGE") + LINE_SEPARATOR); //$NON-NLS-1$
                }
            } else {
                // The value starts with a digit but the pattern rejected the text, for example
                // "set autocommit 5x" or a misspelled keyword such as "set autocmt 5".
                ctx.write(Messages.getString("SetAutoCommit.2")); //$NON-NLS-1$
            }
        }
        else if (extra.length > 3) {
            // For "set autocommit 10 x", the SQL is cut back to "set autocommit 10" before
            // delegating, while extra keeps all four tokens so doAutoCommitCommand can report x as
            // an unknown option. The delegate's return value is not used.
            try {
                Integer.parseInt(extra[2]);
                String[] sArr = cmd.getSql().split(" "); //$NON-NLS-1$
                String firstStrs = ""; //$NON-NLS-1$
                for (int i = 0; i < 3; i++) {
                    firstStrs += sArr[i] + " "; //$NON-NLS-1$
                }
                cmd.setSql(firstStrs.trim());
                cmd.setModifiedSQL(firstStrs.trim());
                doAutoCommitCommand(ctx, cmd, extra);
                
            } catch (NumberFormatException e) {
                String errorTab = "autocommit"; //$NON-NLS-1$
                ctx.write(MessageFormat.format(Messages.getString("SetAutoCommit.10"), errorTab, extra[2])); //$NON-NLS-1$
                ctx.write(Messages.getString("SETAUTOUSAGE") + LINE_SEPARATOR); //$NON-NLS-1$
            }
        } else if (extra.length < 3) {
            // Fewer than three tokens, as in a bare "set autocommit", produces these two messages.
            ctx.write(Messages.getString("SetAutoCommit.13")); //$NON-NLS-1$
            ctx.write(Messages.getString("SetAutoCommit.14")); //$NON-NLS-1$
        }
        return true;
        
    }

    private boolean doAutoCommitCommand(ScriptRunnerContext ctx, ISQLCommand cmd, String[] extra) {
        
        boolean displayMsg = false;
        String propertyString = (String) cmd.getProperty("prop_file_string"); //$NON-NLS-1$
        // The value comes from the command's prop_file_string property rather than from extra;
        // when that property is null, nothing changes and true is returned.
        if( propertyString != null ){
           
                // Check whether the connection itself has autocommit enabled
                try {
                   // if connection has auto commit on, warn and keep the script autocommit setting off
                    if ( ctx.getCurrentConnection().getAutoCommit() ){
                     ctx.write(Messages.getString("SCRIPT_AUTOCOMMIT_FORCED_OFF_CONNECTION_AUTOCOMMIT_ON")); // $NON-NLS-1$
                     ctx.putProperty("script.runner.autocommit.setting", ScriptRunnerContext.AUTOCOMMITOFF); // $NON-NLS-1$
                     return true;
                }           
                } catch (SQLException e) {   
                   // If the connection's auto-commit state cannot be read, the failure is logged
                   // and parsing of the requested value continues.
                   Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }

                propertyString = propertyString.toLowerCase().trim();
                // Passes the previous mode as a label before the new value is applied: IMMEDIATE
                // when the stored setting is -1, and OFF for anything else, including numeric
                // settings.
                setProperties( cmd, ctx, ((((Long)ctx.getProperty("script.runner.autocommit.setting")).longValue()==-1)?"IMMEDIATE":"OFF"), "autocommit", "script.runner.autocommit.setting"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // Besides imm and immediate, any value beginning with on selects immediate
                // commits.
                if( propertyString.toLowerCase().equals("imm") || //$NON-NLS-1$
                   propertyString.toLowerCase().equals("immediate") || //$NON-NLS-1$
                   propertyString.startsWith("on")                 //$NON-NLS-1$
                ){
                        writeShowMode( cmd, ctx, "IMMEDIATE" ); //$NON-NLS-1$
                        ctx.putProperty( "script.runner.autocommit.setting", ScriptRunnerContext.AUTOCOMMITON ); //$NON-NLS-1$
                }
                else if (propertyString.toLowerCase().equals("off")) //$NON-NLS-1$
                {
                        writeShowMode( cmd, ctx, "OFF" ); //$NON-NLS-1$
                        ctx.putProperty("script.runner.autocommit.setting", ScriptRunnerContext.AUTOCOMMITOFF); //$NON-NLS-1$
                }

                // Otherwise attempt to parse an integer for the value
                else {
                   try {
                      
                      // Values from 0 to 2000000000 are stored and restart the counter; 0 then
                      // behaves like OFF in doEndWatcher. 2000000001 leaves the old setting in
                      // place and writes AUTO_COMMIT_RANGE.
                      Long value = Long.parseLong(propertyString);
                      if (value > -1 && value < 2000000001) {
                         ctx.putProperty("script.runner.autocommit.setting", value);
                         ctx.putProperty("script.runner.autocommit.counter", 0L);
                      } else {
                         ctx.write(MessageFormat.format(Messages.getString("AUTO_COMMIT_RANGE"), String.valueOf(value))+LINE_SEPARATOR); //$NON-NLS-1$
                      }
                      if (extra.length > 3) {
                         // A long extra token is cut to its first ten characters, so
                         // verbose_option_x is reported as verbose_op....
                         if (extra[3].length() > 10) { //$NON-NLS-1$
                            String fail = extra[3].substring(0, 10) + "..."; //$NON-NLS-1$
                            ctx.write(MessageFormat.format(Messages.getString("SETUNKNOWNOPTION_BEGINNING"), fail)); //$NON-NLS-1$
                         } else {
                            ctx.write(MessageFormat.format(Messages.getString("SETUNKNOWNOPTION"), extra[3])); //$NON-NLS-1$
                         }
                         displayMsg = true;
                      }

                   } catch (NumberFormatException e) {
                      // A value starting with a letter, such as maybe, gets the unknown-value
                      // message plus usage; anything else that fails to parse, such as 5.5 or -x,
                      // gets the number-format message. Either way the command returns false.
                      if (Pattern.compile("^[A-Za-z]").matcher(propertyString).find()) {
                         if (!displayMsg) {
                            ctx.write(MessageFormat.format(Messages.getString("SetAutoCommit.21") + LINE_SEPARATOR, propertyString)); //$NON-NLS-1$
                         }
                         ctx.write(Messages.getString("SETAUTOUSAGE")+LINE_SEPARATOR); //$NON-NLS-1$
                      } else {
                         ctx.write(Messages.getString("AUTO_COMMIT_NUMBER_FORMAT_EXCEPTION")+LINE_SEPARATOR);  //$NON-NLS-1$
                      }
                      return false;
                   }
                }

        }
        return true;
    }

}
