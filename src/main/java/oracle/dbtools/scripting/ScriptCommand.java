/*
 * Handles the SCRIPT command by running script code from the command itself or from a file. When
 * the command spans several lines, everything after the first line is run as JavaScript with no
 * arguments. When it is one line, the first argument names a file, which is loaded through
 * FileUtils. The file's extension picks the engine, and the split argument list is passed along.
 * runScript builds one binding map (connection, context, output, helpers, args) for
 * ScriptingUtils.runScript and turns any failure into text written to the context. handleEvent
 * returns true on every path.
 */
package oracle.dbtools.scripting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ScriptCommand extends CommandListener implements IHelp {
    private static Logger LOGGER = Logger.getLogger(ScriptCommand.class.getName());
    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.CommandListener#getCommand()
     */
    @Override
    public String getCommand() {
        return "SCRIPT";
    }
    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.IHelp#getHelp()
     */
    @Override
    public String getHelp() {
        // The help text is the localized text keyed by the command word, followed by the list of
        // available engines.
        return ScriptingMessages.getString(getCommand()) + "\n" + ScriptingUtils.showEngines();
    }
    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.newscriptrunner.CommandListener#isSqlPlus()
     */
    @Override
    public boolean isSqlPlus() {
        return false;
    }
    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.dbtools.raptor.newscriptrunner.CommandListener#beginEvent(java.sql.Connection
     * , oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext,
     * oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
     */
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // no-op
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.dbtools.raptor.newscriptrunner.CommandListener#endEvent(java.sql.Connection
     * , oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext,
     * oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
     */
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // no-op
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.dbtools.raptor.newscriptrunner.CommandListener#handleEvent(java.sql.Connection
     * , oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext,
     * oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Counts lines for any line-ending style, so "script\nprint(1)" gives 2.
        int noslines = cmd.getSql().split("\r\n|\r|\n").length;
        // A bare keyword such as "script" (one whitespace-separated token) does nothing.
        if (cmd.getSql().split("\\s+").length == 1) {
            return true;
        }
        if (noslines > 1) {
            // The first line, including any arguments typed on it, is dropped; only the lines
            // after the first '\n' form the script body.
            String code = cmd.getSql().substring(cmd.getSql().indexOf('\n') + 1);
            Script s = new Script();
            // Default is javascript
            s.setExtension("js");
            s.setScript(code);
            runScript(conn, ctx, cmd, s, new String[] {});
        } else {
            Script s = new Script();
            // Strips the command word up to the first space, so "script test.js a b" becomes
            // "test.js a b".
            String fullCmd = cmd.getSql().substring(cmd.getSql().indexOf(" ")).trim();

            // Splits on spaces outside double quotes: the lookahead requires an even number of
            // quotes after the space, and quotes next to a split point are consumed. For "my
            // file.js" a the first space is skipped (one quote follows), giving the parts "my
            // file.js and a; trimQuotes then drops the leading quote.
            String regex = "\"?( |$)(?=(([^\"]*\"){2})*[^\"]*$)\"?";
            String[] parts = fullCmd.split(regex);
            // Remove quotes if they are still present.
            parts = trimQuotes(parts);
            // Every part, including this one, later goes to the script as args, so args[0] is the
            // location as typed.
            String location = parts[0];
            String ext = "js";
            // A dot only counts if it is at or after the last separator and not at index 0. With
            // '/' as the separator, "run.py" gives "py", "dir/a.b/run" becomes "dir/a.b/run.js",
            // and ".hidden" becomes ".hidden.js".
            if (location.indexOf(".", location.lastIndexOf(File.separator)) > 0) {
                ext = location.substring(location.indexOf(".", location.lastIndexOf(File.separator)) + 1);
            }
            else {
                // no extension given, default to javascript
                location += ".js";
            }
            InputStream in = null;
            try {
                URLConnection uc = FileUtils.getFile(ctx, location);
                // A null connection is treated like a read failure.
                if (uc == null){
                    throw new IOException(location);
                }
                in = uc.getInputStream();
                byte contents[] = new byte[1024];
                int bytesRead = 0;
                ByteArrayOutputStream strFileContents = new ByteArrayOutputStream();
                // Chunks are collected as raw bytes and decoded once with the platform default
                // charset, so a multibyte character split across reads stays whole.
                while ((bytesRead = in.read(contents)) != -1) {
                    strFileContents.write(contents, 0, bytesRead);
                }
                String content = strFileContents.toString();
                s.setScript(content);
            } catch (IOException e) {
                // Any read failure reports the location and ends the command without running
                // anything.
                ctx.write(MessageFormat.format(Messages.getString("ScriptCommand.8"), location));
                ctx.write("\n");
                return true;
            } finally {
                // The stream is closed on every path; close failures are ignored so they cannot
                // hide the result.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            if (ext != null) {
                s.setExtension(ext);
            } else {
                s.setExtension("js");
            }

            ScriptEngineManager mgr = new ScriptEngineManager();
            // This lookup only checks that an engine exists for the extension; the engine found
            // here is not passed on.
            ScriptEngine scriptEngine = mgr.getEngineByExtension(s.getExtension());
            if (scriptEngine == null) {
                ctx.write(MessageFormat.format(ScriptingMessages.getString("ScriptCommand.1"), s.getExtension()));
                return true;
            }
            runScript(conn, ctx, cmd, s, parts);

        }
        return true;
    }

    private String[] trimQuotes(String[] parts) {
        
        for (int i=0; i< parts.length;i++){
            if (parts[i].startsWith("\"")){
                parts[i]=parts[i].substring(1);
            }
            if (parts[i].endsWith("\"")){
                parts[i]=parts[i].substring(0,parts[i].length());
            }
        }
        return parts;
    }

    private void runScript(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, Script script,
            String[] scriptArgs) {
        // Binding map for the script. "conn" is present only when connected, "isConnected" is
        // always set, and "util" is null without a connection.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (conn != null) {
            map.put("conn", conn);
            map.put("isConnected", true);
        }
        else {
            map.put("isConnected", false);
        }
        map.put("ctx", ctx);
        map.put("out", ctx.getOutputStream());
        DBUtil dbUtil = null;
        if (conn != null) {
            dbUtil = DBUtil.getInstance(conn);
        }
        map.put("util", dbUtil);
        // Binds the CommandRegistry class object itself, not an instance.
        map.put("commands", CommandRegistry.class);
        // The executor shares the same connection (possibly null) and context as the script.
        ScriptExecutor sqlcl = new ScriptExecutor(conn);
        sqlcl.setScriptRunnerContext(ctx);
        map.put("sqlcl", sqlcl);
        map.put("args", scriptArgs);
        try {
            ScriptingUtils.runScript(ctx, script, map);
        } catch (ScriptException e) {
            String message = e.getMessage();
            if (message != null && e.getFileName() != null) {
                message = message.replace(" in " + e.getFileName(), "");
            }
            ctx.write(MessageFormat.format("{0}\n", message));
        } catch (Exception e) {
            String error="";
            String errNo="";
            int line=0;
            int col=0;
            if (e.getMessage().contains("<eval>")){
                error=e.getMessage().split("<eval>:")[1];
                errNo=new StringTokenizer(error).nextToken();
                line=Integer.parseInt(errNo.split(":")[0]);
                col=Integer.parseInt(errNo.split(":")[1]);
                ctx.write(MessageFormat.format(Messages.getString("ScriptCommand.99"),line,col,error.substring(errNo.length())));
                
            } else if(e.getMessage().contains("Exception:")){
                  // Shows only the text after the first "Exception:" marker.
                  String message=e.getMessage().split("Exception:")[1];
                  ctx.write(MessageFormat.format("ERROR:JS: {0})\n",message));
            }else{
                ctx.write(MessageFormat.format("Error: {0}", e.getMessage()));
            }
            // The cause is logged at fine level for every non-ScriptException failure.
            oracle.dbtools.util.Logger.fine(getClass(), e.getCause());
        }
    }
}
