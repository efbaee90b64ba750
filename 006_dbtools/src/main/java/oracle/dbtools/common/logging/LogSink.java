package oracle.dbtools.common.logging;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Where log records of the running program go.
 */
public interface LogSink {
	void log(LogRecord record);

	/**
	 * @param logger the java.util.logging logger
	 * @return a sink writing to it
	 */
	static LogSink logger(Logger logger) {
		return logger::log;
	}
}
