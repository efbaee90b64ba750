package oracle.dbtools.common.logging;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Where log records of the running program go.
 */
public interface LogSink {
	void log(LogRecord record);

	/**
	 * @return the context that this sink puts on its records
	 */
	default LogMessage.Context context() {
		// A sink adds no context unless it overrides this method.
		return LogMessage.Context.EMPTY;
	}

	/**
	 * Writes a record that a sink prepared with its context.
	 */
	default void log(LogMessage.Builder message) {
		log(message.record());
	}

	/**
	 * @param logger the java.util.logging logger
	 * @return a sink writing to it
	 */
	static LogSink logger(Logger logger) {
		// Each record goes straight to the logger, and the sink keeps the empty default context.
		return logger::log;
	}
}
