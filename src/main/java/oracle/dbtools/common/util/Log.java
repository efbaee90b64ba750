package oracle.dbtools.common.util;

import java.util.logging.Level;

/**
 * A per-class diagnostic logger; calls go through {@link Logs}, so a per-thread handler can
 * take them, else the JDK logger of the class.
 */
public final class Log {

	/**
	 * These alias the JDK levels, so callers of isLoggable need not import java.util.logging.
	 */
	public static final Level FINE = Level.FINE;
	public static final Level FINER = Level.FINER;
	public static final Level FINEST = Level.FINEST;
	public static final Level INFO = Level.INFO;
	public static final Level SEVERE = Level.SEVERE;
	public static final Level WARNING = Level.WARNING;

	/**
	 * The handler is fixed when the Log is made, and every method below only forwards to it.
	 */
	private Log(Logs.LogHandler handler) {
		this.handler = handler;
	}

	/**
	 * @param type The class making the log calls
	 * @return Its logger
	 */
	public static Log get(Class<?> type) {
		// depth 1: the frame of this class's method between the caller and the router
		return new Log(Logs.logHandler(type, 1));
	}

	/**
	 * Write the message to the user's console (standard output).
	 */
	public void console(String msg) {
		handler.console(msg);
	}

	/**
	 * Test this before building a costly message, since an argument is built even when its level
	 * is off.
	 */
	public boolean isLoggable(Level level) {
		return handler.isLoggable(level);
	}

	public void fine(String msg) {
		handler.fine(msg);
	}

	public void fine(Throwable t) {
		handler.fine(t);
	}

	public void finer(String msg) {
		handler.finer(msg);
	}

	public void finer(Throwable t) {
		handler.finer(t);
	}

	public void finest(String msg) {
		handler.finest(msg);
	}

	public void finest(Throwable t) {
		handler.finest(t);
	}

	public void info(String msg) {
		handler.info(msg);
	}

	public void info(Throwable t) {
		handler.info(t);
	}

	public void warning(String msg) {
		handler.warning(msg);
	}

	public void warning(Throwable t) {
		handler.warning(t);
	}

	public void severe(String msg) {
		handler.severe(msg);
	}

	public void severe(Throwable t) {
		handler.severe(t);
	}

	private final Logs.LogHandler handler;
}
