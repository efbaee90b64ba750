package oracle.dbtools.cmdline;

import java.io.PrintStream;

/**
 * Messages for the user of the command line, written to the error stream.
 */
public class CommandLineLog {

	public CommandLineLog(PrintStream out) {
		this.out = out;
	}

	public void severe(String message) {
		out.println(message);
		out.flush();
	}

	private final PrintStream out;
}
