package oracle.dbtools.crest.util.logging;

import java.util.logging.Level;

/**
 * The design model's log: messages go to the java.util.logging logger of the design model.
 */
public class Logger {

	/**
	 * Named by package, so java.util.logging makes it the parent of the loggers of classes under
	 * oracle.dbtools.crest.
	 */
	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("oracle.dbtools.crest");

	private final java.util.logging.Logger log;

	/**
	 * A log of the class's own name.
	 */
	public Logger(Class<?> owner) {
		// The same class name always yields the same underlying logger.
		log = java.util.logging.Logger.getLogger(owner.getName());
	}

	/**
	 * Logs an error message to this log.
	 */
	public void error(String message) {
		log.log(Level.SEVERE, message);
	}

	/**
	 * Logs an error message with its cause to this log.
	 */
	public void error(String message, Throwable cause) {
		log.log(Level.SEVERE, message, cause);
	}

	/**
	 * Logs a warning with its cause to this log.
	 */
	public void warn(String message, Exception cause) {
		log.log(Level.WARNING, message, cause);
	}

	/**
	 * Logs an error.
	 */
	public static void error(Throwable cause) {
		// A null cause throws here; a cause without a message logs a null message.
		LOG.log(Level.SEVERE, cause.getMessage(), cause);
	}

	/**
	 * Logs an error with its cause.
	 */
	public static void error_(String message, Throwable cause) {
		LOG.log(Level.SEVERE, message, cause);
	}
}
