package oracle.dbtools.crest.util.logging;

import java.util.logging.Level;

/**
 * The design model's log: messages go to the java.util.logging logger of the design model.
 */
public class Logger {

	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("oracle.dbtools.crest");

	/**
	 * Logs an error.
	 */
	public static void error(Throwable cause) {
		LOG.log(Level.SEVERE, cause.getMessage(), cause);
	}

	/**
	 * Logs an error with its cause.
	 */
	public static void error_(String message, Throwable cause) {
		LOG.log(Level.SEVERE, message, cause);
	}
}
