/*
 * Offers a small logging facade. Each instance carries a name and prefixes messages with the
 * current time, a level tag and that name. It then passes them to static level methods, which
 * either print to standard output or forward to a single java.util.logging Logger. The
 * console-or-JUL choice is a static flag that is re-read from the CONSOLE_LOG property whenever an
 * instance is constructed, so all instances share it and the most recent construction decides it.
 * createLogger caches instances by name.
 */
package oracle.schema.analysis.log;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.schema.analysis.util.PropEnv;

public class AnalysisLogger {

	static {
		// The JDK's SimpleFormatter reads this property when it first formats, so it takes effect
		// only if set before that; the record renders as date, time, level, source, message and
		// any throwable.
		System.setProperty(
			"java.util.logging.SimpleFormatter.format",
			"%1$tF %1$tT %4$s %2$s %5$s%6$s%n");
	}

	private static final Map<String, AnalysisLogger> LOG_MAP = new HashMap<>();
	private String loggerName;
	
	private static boolean consoleLog;
	
	public AnalysisLogger(String name) {
		loggerName = name;
		// Assigns the shared static flag, so creating any logger switches the output mode for
		// every existing logger too; the default is false, meaning JUL.
		consoleLog = PropEnv.getPropEnv(CONSOLE_LOG, false);
	}

	/**
	 * If the properties file loads but lacks the key, string concatenation appends the text null;
	 * an IOException appends its message instead of a version.
	 */
	public static String getVersion() {
		String retVal = "com.oracle.analysis.analysiscore.version = ";
		Properties properties = new Properties();
		try {
			properties.load(AnalysisLogger.class.getResourceAsStream("/project.properties"));
			retVal += properties.getProperty("com.oracle.analysis.analysiscore.version");
		} catch (IOException e) {
			retVal += "Could not read jar version: "+ e.getMessage();
		}
		return retVal;
	}

	public static AnalysisLogger createLogger(Class cls) {
		return createLogger(cls.getName());
	}

	/**
	 * A repeated name returns the cached object, so each name maps to one instance and its name
	 * never changes.
	 */
	public static AnalysisLogger createLogger(String logger) {
		if (LOG_MAP.containsKey(logger)) {
			return LOG_MAP.get(logger);
		}
		AnalysisLogger log = new AnalysisLogger(logger);
		LOG_MAP.put(logger, log);
		return log;
	}

	public void error(String msg) {
		logError("[" + getCurrentTime() + "][ERR][" + loggerName + "] " + msg);
	}

	/**
	 * info goes to JUL level FINE and debug to FINER. Under the JDK's default configuration, which
	 * passes INFO and above, only warn and error reach the JUL output unless console mode is on.
	 */
	public void info(String msg) {
		logInfo("[" + getCurrentTime() + "][INFO][" + loggerName + "] " + msg);
	}

	public void debug(String msg) {
		logDebug("[" + getCurrentTime() + "][DEBUG][" + loggerName + "] " + msg);
	}

	public void warn(String msg) {
		logWarn("[" + getCurrentTime() + "][WARNING][" + loggerName + "] " + msg);
	}

	private static String getCurrentTime() {
		return new Date(System.currentTimeMillis()).toString();
	}

	// Logs the message and returns it unchanged.
	public String getMessage(String msg) {
		// The message is logged at the debug level and returned as given, so callers can use it as
		// a lookup pass-through.
		log("[" + loggerName + "] " + msg);
		return msg;
	}

	/**
	 * The key itself is used as the MessageFormat pattern, e.g. "{0} rows" with arguments [5]
	 * yields "5 rows"; the raw pattern is also logged.
	 */
	public String getFormattedMessage(String patternKey, Object[] arguments) {
		String pattern = getMessage(patternKey);
		String s = MessageFormat.format(pattern, arguments);
		return s;
	}

	public static void log(String msg) {
		logDebug(msg);
	}
		
	public static void logWarn(String msg) {
		if (consoleLog) 
			System.out.println(msg);
		else
			LOGGER.log(Level.WARNING, msg);
	}
	
	public static void logError(String msg) { 
		if (consoleLog) 
			System.out.println(msg);
		else
			LOGGER.log(Level.SEVERE, msg);
	}
	
	public static void logDebug(String msg) { 
		if (consoleLog) 
			System.out.println(msg);
		else
			LOGGER.log(Level.FINER, msg); 
	}
	
	public static void logInfo(String msg) {
		if (consoleLog) 
			System.out.println(msg);
		else
			LOGGER.log(Level.FINE, msg);
	}
	
	/**
	 * In JUL mode this logs an empty message at FINER rather than emitting a blank line.
	 */
	public static void log() { 
		if (consoleLog) 
			System.out.println();
		else
			log("");
	}
	
	/**
	 * JUL mode cannot suppress the line break, since each call becomes its own record; only
	 * console mode prints without a newline.
	 */
	public static void logNoLF(String msg) { 
		if (consoleLog) 
			System.out.print(msg);
		else
			log(msg); 
	}
	
	private static final String CONSOLE_LOG = "CONSOLE_LOG";
	/**
	 * Static initializers run in textual order, so the format property set in the block above is
	 * in place before this Logger is created.
	 */
	private static final Logger LOGGER = Logger.getLogger(AnalysisLogger.class.getName());
}
