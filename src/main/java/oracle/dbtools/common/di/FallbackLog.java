package oracle.dbtools.common.di;

import oracle.dbtools.common.logging.GlobalLog;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The log used where none was injected.
 */
public final class FallbackLog {
	/**
	 * Holds only the static accessor and is never instantiated.
	 */
	private FallbackLog() {
	}

	/**
	 * Every caller gets GlobalLog.getInstance(); there is no per-caller log.
	 */
	public static Log log() {
		return GlobalLog.getInstance();
	}
}
