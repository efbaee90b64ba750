/*
 * Implements Log as one shared instance over the java.util.logging logger named oracle.dbtools,
 * building each record itself and only when its level is enabled.
 */
package oracle.dbtools.common.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * The program's {@link Log}, written to the java.util.logging logger {@code oracle.dbtools}.
 */
public final class GlobalLog implements Log {

	/**
	 * @return the shared instance
	 */
	public static GlobalLog getInstance() {
		return INSTANCE;
	}

	private GlobalLog(Logger logger) {
		this.logger = logger;
	}

	@Override
	public void log(Level level, String message, Throwable cause) {
		if (logger.isLoggable(level)) {
			// With no message but a cause, the cause's message is used; String.valueOf turns a
			// null cause message into "null".
			LogRecord record = new LogRecord(level,
					message == null && cause != null ? String.valueOf(cause.getMessage()) : message);
			record.setThrown(cause);
			// Handlers and formatters then see oracle.dbtools as the record's logger.
			record.setLoggerName(logger.getName());
			logger.log(record);
		}
	}

	@Override
	public boolean isLoggable(Level level) {
		return logger.isLoggable(level);
	}

	private static final GlobalLog INSTANCE = new GlobalLog(Logger.getLogger("oracle.dbtools"));

	private final Logger logger;
}
