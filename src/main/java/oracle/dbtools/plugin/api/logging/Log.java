package oracle.dbtools.plugin.api.logging;

import java.util.logging.Level;

/**
 * The program's log. Implementations write {@link #log(Level, String, Throwable)}; the rest are
 * shorthands.
 */
public interface Log {
	/**
	 * @param level   the level
	 * @param message the message, may be null when a cause is given
	 * @param cause   the cause, may be null
	 */
	void log(Level level, String message, Throwable cause);

	/**
	 * Check this before building a costly message, because the shorthands below log without
	 * checking the level.
	 */
	boolean isLoggable(Level level);

	default void severe(String message) {
		log(Level.SEVERE, message, null);
	}

	default void severe(Throwable cause) {
		// The message is null, so the cause alone describes the entry.
		log(Level.SEVERE, null, cause);
	}

	default void warning(String message) {
		log(Level.WARNING, message, null);
	}

	default void warning(Throwable cause) {
		log(Level.WARNING, null, cause);
	}

	default void info(String message) {
		log(Level.INFO, message, null);
	}

	default void info(Throwable cause) {
		log(Level.INFO, null, cause);
	}

	default void fine(String message) {
		log(Level.FINE, message, null);
	}

	default void fine(Throwable cause) {
		log(Level.FINE, null, cause);
	}

	default void finer(String message) {
		log(Level.FINER, message, null);
	}

	default void finer(Throwable cause) {
		log(Level.FINER, null, cause);
	}

	default void finest(String message) {
		log(Level.FINEST, message, null);
	}

	default void finest(Throwable cause) {
		log(Level.FINEST, null, cause);
	}
}
