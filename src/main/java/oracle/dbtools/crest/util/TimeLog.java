package oracle.dbtools.crest.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the steps of a long task (an import) with the time since the previous step, at the level
 * FINE of the design model's log.
 */
public class TimeLog {

	private static final Logger LOG = Logger.getLogger("oracle.dbtools.crest.time"); //$NON-NLS-1$

	/**
	 * Static, so all callers share one clock; the first step counts from when the class loaded.
	 */
	private static long last = System.currentTimeMillis();

	/**
	 * Synchronized so the read and the update of last stay together.
	 */
	public static synchronized void log(String step) {
		long now = System.currentTimeMillis();
		LOG.log(Level.FINE, "{0} ({1} ms)", new Object[] { step, now - last }); //$NON-NLS-1$
		last = now;
	}
}
