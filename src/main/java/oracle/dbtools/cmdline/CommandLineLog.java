package oracle.dbtools.cmdline;

import java.io.PrintStream;
import java.util.logging.Level;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Messages for the user of the command line, written to the error stream: those of level INFO
 * and above, the message or else the cause's message.
 */
public class CommandLineLog implements Log {

	/**
	 * The stream is kept as given, and each message is flushed at once.
	 */
	public CommandLineLog(PrintStream out) {
		this.out = out;
	}

	@Override
	public void log(Level level, String message, Throwable cause) {
		if (isLoggable(level)) {
			// With no message the cause's message is printed; with neither, the text "null" is
			// printed.
			out.println(message != null ? message : String.valueOf(cause == null ? null : cause.getMessage()));
			out.flush();
		}
	}

	@Override
	public boolean isLoggable(Level level) {
		// INFO, WARNING and SEVERE pass; FINE and lower are dropped.
		return level.intValue() >= Level.INFO.intValue();
	}

	private final PrintStream out;
}
