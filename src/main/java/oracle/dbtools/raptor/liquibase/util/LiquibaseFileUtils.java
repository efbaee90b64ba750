/*
 * Sets up Liquibase logging to a file and writes output files into the working directory of the
 * Liquibase context. enableLogging builds a log file name, then configureLogging attaches a
 * FileHandler to the root logger; the static logHandler keeps it so that cleanup can flush and
 * close it. Every file is named through getFile, which avoids existing names.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import liquibase.Scope;
import liquibase.logging.LogService;
import liquibase.logging.core.JavaLogService;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * This class collects utilities related to file i/o, if you add any new functionality
 * that interacts with file-system or files within folders, please add them here.
 *
 */
public class LiquibaseFileUtils {
    static String logFileName = null;
    static String errorFileName = null;
    static FileHandler logHandler = null;

    /**
     * Does nothing when enableLogging never ran.
     */
    public static void cleanup(){
        if (logHandler != null){
            logHandler.flush();
            logHandler.close();
        }
    }

    public static void enableLogging() throws IOException {
        String fName = "liquibase";
        // A non-empty changelog parameter becomes the name base, so changelog controller.xml at
        // time 1700 gives controller.xml-exe-1700.log; otherwise the base is liquibase.
        if (LiquibaseActions.getLbParameter("changelog") != null && !"".equals(LiquibaseActions.getLbParameter("changelog"))) {
            fName = LiquibaseActions.getLbParameter("changelog");
        }
        logFileName = fName + "-exe-" + new Date().getTime() + ".log";
        errorFileName = fName + "-err-" + new Date().getTime() + ".log";
        File logFile = getFile(logFileName);
        if (LiquibaseActions.getBoolenParameter("debug")) {
            logHandler = configureLogging(Level.FINEST, logFile);
        } else {
            logHandler = configureLogging(Level.INFO, logFile);
        }

    }

    /**
     * Each call writes to a new error file, named from the changelog parameter and the current
     * time, and replaces errorFileName.
     */
    public static void writeErrorLog(String data) throws IOException {
        errorFileName = LiquibaseActions.getLbParameter("changelog") + "-err-" + new Date().getTime() + ".log";
        File file = getFile(errorFileName);
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        writer.write(data);
        writer.close();
    }

    /**
     * Returns the absolute path actually used, which differs from fileName when getFile had to
     * rename it.
     */
    public static String writeFile(ScriptRunnerContext ctx, String fileName, String data) throws IOException {
        File file = getFile(fileName);
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        writer.write(data);
        writer.close();
        return file.getAbsolutePath();
    }

    private static FileHandler configureLogging(Level logLevel, File logFile) throws IOException {
        // This local shadows the static field, so every call with a non-null file attaches a new
        // appending FileHandler to the root logger.
        FileHandler logHandler = null;
        // The pattern prints the date, time, level, source and message, followed by any throwable.
        System.setProperty("java.util.logging.SimpleFormatter.format",
                "[%1$tF %1$tT] %4$s [%2$s] %5$s%6$s%n");

        Logger liquibaseLogger = Logger.getLogger("liquibase");
        JavaLogService logService = (JavaLogService) Scope.getCurrentScope().get(Scope.Attr.logService, LogService.class);
        logService.setParent(liquibaseLogger);

        Logger rootLogger = Logger.getLogger("");

        Level cliLogLevel = logLevel;
        if (logFile != null) {
            if (logHandler == null) {
                logHandler = new FileHandler(logFile.getAbsolutePath(), true);
                logHandler.setFormatter(new SimpleFormatter());
                rootLogger.addHandler(logHandler);
            }
            logHandler.setLevel(logLevel);
            if(logLevel == Level.OFF){ // if the log level is off, set it to fine
                logHandler.setLevel(Level.FINE);
            }
            // Once a file handler is attached, console handlers are switched off, so records go
            // only to the file.
            cliLogLevel = Level.OFF;
        }

        rootLogger.setLevel(logLevel);
        liquibaseLogger.setLevel(logLevel);

        for (Handler handler : rootLogger.getHandlers()) {

            if (handler instanceof ConsoleHandler) {
                handler.setLevel(cliLogLevel);
            }
            handler.setFilter(new LiquibaseActions.SecureLogFilter(logService.getFilter()));
        }
        return logHandler;
    }

    /**
     * Each counter value replaces every dot in the original name with the counter plus a dot,
     * until no such file exists: if liquibase-exe-123.log is taken, liquibase-exe-1231.log is
     * tried, then liquibase-exe-1232.log.
     */
    private static File getFile(String fileName){
        String cwd = FileUtils.getCWD(LiquibaseActions.getContext());
        Path path = Paths.get(cwd + "/" + fileName);
        int i = 1;
        String newFile = null;
        while(Files.exists(path)) {
            newFile = fileName.replace(".", i + ".");
            i++;
            path = Paths.get(cwd + "/" + newFile);
        }
        return path.toFile();
    }
}
