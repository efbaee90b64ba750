package oracle.dbtools.common.util;

/**
 * The interactive terminal of the process, a thin wrapper over {@link java.io.Console}.
 */
public final class Console {

	private Console(java.io.Console console) {
		this.console = console;
	}

	/**
	 * @return The console, or null when the process has no terminal attached
	 */
	public static Console instance() {
		java.io.Console console = System.console();
		// Null whenever no terminal is attached, so callers must check before use.
		return console == null ? null : new Console(console);
	}

	public Console format(String format, Object... args) {
		console.format(format, args);
		// Flushed on every call so that a prompt shows before input is read.
		console.flush();
		return this;
	}

	public Console printf(String format, Object... args) {
		return format(format, args);
	}

	/**
	 * Show the prompt text as it is and read a line; null at end of input.
	 */
	public String readLine(String prompt) {
		// The prompt is passed as an argument, not as the format, so a '%' in it is printed as it
		// is.
		return console.readLine("%s", prompt);
	}

	/**
	 * Show the prompt text as it is and read a password without echo; null at end of input.
	 */
	public char[] readPassword(String prompt) {
		return console.readPassword("%s", prompt);
	}

	private final java.io.Console console;
}
