/*
 * Runs the SQL scripts listed in a Scripts object through the newscriptrunner ScriptRunner. When
 * the caller passes no output stream, a timestamped log file is opened under the scripts' log path
 * and closed after the run. Each script is read from class-loader resources under "db/" and parsed
 * one command at a time. Each command runs on the given connection with output written to the
 * stream. The first command that leaves the error flag set ends the run with an IOException naming
 * the script and log file. A script's NLS description is shown only after it completes without
 * error.
 */
package oracle.dbtools.installer.legacy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.InstallerMessages;
import oracle.dbtools.installer.Scripts;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;

/**
 * Script runner implementation for ORDS installation
 */
public class Runner {
    /**
     * Run scripts
     * 
     * @param clResources Classloader
     * @param conn        Connection
     * @param scripts     Scripts to execute
     * @throws IOException
     */
    public static final void executeScripts(ClassLoaderResources clResources, Connection conn, Scripts scripts)
            throws IOException {
        // Null stream and log name make runScripts create its own log file.
        executeScripts(clResources, conn, scripts, null, null);
    }

    /**
     * Run scripts
     * 
     * @param clResources Classloader
     * @param conn        Connection
     * @param scripts     Scripts to execute
     * @throws IOException
     */
    public static final void executeScriptsFromJar(ClassLoaderResources clResources, Connection conn, Scripts scripts)
            throws IOException {
        executeScriptsFromJar(clResources, conn, scripts, null, null);
    }

    /**
     * Run scripts
     * 
     * @param clResources Classloader
     * @param conn        Connection
     * @param scripts     Scripts to execute
     * @param bos         Output stream
     * @param logFileName Log file name
     * @throws IOException
     */
    public static final void executeScripts(ClassLoaderResources clResources, Connection conn, Scripts scripts,
            BufferedOutputStream bos, String logFileName) throws IOException {
        new Runner().runScripts(clResources, conn, scripts, bos, logFileName);
    }

    /**
     * Run scripts
     * 
     * @param clResources Classloader
     * @param conn        Connection
     * @param scripts     Scripts to execute
     * @param bos         Output stream
     * @param logFileName Log file name
     * @throws IOException
     */
    public static final void executeScriptsFromJar(ClassLoaderResources clResources, Connection conn, Scripts scripts,
            BufferedOutputStream bos, String logFileName) throws IOException {
        // Takes exactly the same path as executeScripts.
        new Runner().runScripts(clResources, conn, scripts, bos, logFileName);
    }

    private void runScripts(ClassLoaderResources clResources, Connection conn, Scripts scripts,
            BufferedOutputStream pBos, String paramLogFileName) throws IOException {
        boolean isCreateLogFile = pBos == null; // create log file if no output steam provided, otherwise use the stream
        List<Scripts.ScriptInfo> scriptList = scripts.getScripts();

        // A null or empty list does nothing, and no log file is created.
        if (!NullOrEmpty.nullOrEmpty(scriptList)) {
            String teamFolder = scripts.getFolder();
            String logFileName = null;
            if (isCreateLogFile) {
                File logFile = getLogFile(scripts);
                logFileName = logFile.getAbsolutePath();
                // The file stream is closed here; a stream passed in by the caller is left open.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(logFile))) {
                    displayScriptMessage(InstallerMessages.format("LOG_FILE_CREATED", logFileName));
                    runScripts(clResources, conn, bos, scriptList, teamFolder, logFileName);
                    bos.flush();
                }
            } else {
                logFileName = paramLogFileName;
                runScripts(clResources, conn, pBos, scriptList, teamFolder, logFileName);
            }
        }
    }

    private void runScripts(ClassLoaderResources clResources, Connection conn, BufferedOutputStream bos,
            List<Scripts.ScriptInfo> scriptList, String teamFolder, String logFileName) throws IOException {
        // One wrapper is shared by every script in the list, so all their output goes to the same
        // stream.
        WrapListenBufferOutputStream wrapBos = new WrapListenBufferOutputStream(bos, null);
        wrapBos.setRemoveForcePrint(true);
        // Entry names are resolved relative to "db/" in the class-loader resources.
        Resources resources = ResourcesContainer.builder(clResources).base("db/").build();
        for (Scripts.ScriptInfo scriptDetail : scriptList) {
            // Each script's stream is closed after it runs, before the next script starts.
            try (InputStream content = getScriptContents(resources, teamFolder, scriptDetail)) {
                executeSQLScript(conn, content, wrapBos, scriptDetail, logFileName);
            }
        }
    }

    /**
     * A missing resource or absent resource root is logged as severe, and null is returned.
     */
    private InputStream getScriptContents(Resources resources, String teamFolder, Scripts.ScriptInfo scriptDetail)
            throws IOException {
        String entryName = getScriptEntryName(teamFolder, scriptDetail);
        if (resources != null) {
            Resource resource = resources.get(entryName);
            if (resource != null) {
                return resource.inputStream();
            } else {
                LOG.severe("Plugin local resource file missing: " + entryName);
            }
        } else {
            LOG.severe("No installer script root defined.");
        }
        return null;
    }

    private void executeSQLScript(Connection conn, InputStream content, BufferedOutputStream bos,
            Scripts.ScriptInfo scriptDetail, String logFileName) throws IOException {
        // ----------------------------------------------------------------
        // -- Create the SQL*Plus context and then create the script runner
        // ----------------------------------------------------------------
        ScriptRunnerContext scriptContext = new ScriptRunnerContext();

        // A fresh context per script keeps error flags and arguments from carrying over to the
        // next script.
        initScriptContext(scriptContext, scriptDetail);
        scriptContext.setOutputStreamWrapper(bos);

        displayScriptInfo(scriptDetail.getName(), scriptContext.getMap(), bos);
        ScriptRunner runner = new ScriptRunner(conn, bos, scriptContext);

        // ----------------------------------------------------------------
        // -- Read and run the SQL statements one at a time until complete.
        // ----------------------------------------------------------------
        ScriptParser parser = new ScriptParser(content);

        ISQLCommand sqlcmd = null;
        while ((sqlcmd = parser.next()) != null) {
            runner.run(sqlcmd);
            // Flushing after each command means the log holds all output up to a failing command.
            bos.flush();
            // if the error property is null, there is no error.
            Boolean error = (Boolean) scriptContext.getProperty("sqldev.error");
            if (error == null || error.equals(Boolean.FALSE)) {
                // no error so continue
                continue;
            } else {
                // get the error and error code (both optional to display)
                String errCode = (String) scriptContext.getProperty("sqldev.last.err.message.forsqlcode");
                String errMsg = (String) scriptContext.getProperty("sqldev.last.err.message");

                // either the code or the message may be missing
                String err = (errCode != null ? errCode + "\n" : "") + (errMsg != null ? errMsg + "\n" : "");

                // logFileName is the file this class created or, when the caller supplied the
                // stream, whatever name the caller passed.
                String msg = InstallerMessages.format("ERRORRUNSCRIPT", scriptDetail.getName(), err, logFileName);

                throw new IOException(msg);
            }
        }

        if (!NullOrEmpty.nullOrEmpty(scriptDetail.getNLSDescription())) {
            displayNLSDescription(scriptDetail.getNLSDescription());
        }
    }

    private void initScriptContext(ScriptRunnerContext scriptCtx, Scripts.ScriptInfo scriptDetail) {
        // If there is an error then return and do not continue
        scriptCtx.setSqlError(4);

        // set enc for script
        ScriptRunnerContext.setOutputEncoding("UTF-8");

        // turn off substitution and verify
        scriptCtx.setVerify(false);
        // With substitution off, "&" in script text is not treated as a substitution variable.
        scriptCtx.setSubstitutionOn(false);

        // put the arguments in the context
        List<String> args = scriptDetail.getArgs();
        if (!NullOrEmpty.nullOrEmpty(args)) {
            Map<String, String> argMap = new HashMap<String, String>();
            for (int i = 0; i < args.size(); i++) {
                // Arguments are keyed from "1" upward: ["a","b"] becomes {"1":"a","2":"b"}.
                argMap.put(Integer.toString(i + 1), args.get(i));
            }
            scriptCtx.setMap(argMap);
        }

    }

    /**
     * The name is getLogPath() + "ords_" + script type + "_" + timestamp + ".log". The path is
     * joined directly, so it must end with a separator. The five S letters give milliseconds
     * padded to five digits. Only the File is built here; the file appears when runScripts opens a
     * FileOutputStream on it.
     */
    public final static File getLogFile(Scripts scripts) {
        // Provide the log file location and create it.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSSSS");
        String df = fmt.format(Calendar.getInstance().getTime());
        String logFileName = scripts.getLogPath() + "ords_" + scripts.getScriptType() + "_" + df + ".log";
        File logFile = new File(logFileName);
        return logFile;
    }

    private void displayNLSDescription(String nlsKey) {
        if (!NullOrEmpty.nullOrEmpty(nlsKey)) {
            String msg = InstallerMessages.getString(nlsKey);
            displayScriptMessage(msg);
        }
    }

    private void displayScriptMessage(String msg) {
        // Messages are prefixed with the DOTS_3 text and a space.
        String scriptMsg = InstallerMessages.getString("DOTS_3") + " " + msg;
        log(scriptMsg);
    }

    private void displayScriptInfo(String name, Map<String, String> argMap, BufferedOutputStream bos)
            throws IOException {
        String msg = "[*** script: " + name + "] \n";
        // The header is written straight to the stream as UTF-8, before the script's own output.
        bos.write(msg.getBytes("UTF-8"));
    }

    private void log(String msg) {
        // Goes to the console when a terminal is attached, otherwise to the info log.
        if (isConsoleAvail) {
            LOG.console(msg);
        } else {
            LOG.info(msg);
        }
    }

    private String getScriptEntryName(String teamFolder, Scripts.ScriptInfo scriptDetails) {
        // A script's own file path takes precedence over the folder. Either prefix is joined
        // directly to the name, so it must end with "/".
        if (!NullOrEmpty.nullOrEmpty(scriptDetails.getFilePath())) {
            return scriptDetails.getFilePath() + scriptDetails.getName();
        }
        return teamFolder + scriptDetails.getName();
    }

    private final static Log LOG = Log.get(Runner.class);

    /**
     * Evaluated once per Runner instance, when the instance is created.
     */
    private final boolean isConsoleAvail = System.console() != null;
}
