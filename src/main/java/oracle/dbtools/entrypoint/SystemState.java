package oracle.dbtools.entrypoint;

import java.time.Clock;

import oracle.dbtools.common.util.Console;

/**
 * What the program takes from the process it runs in: the clock and the terminal.
 */
public final class SystemState {

	/**
	 * @param clock   the clock
	 * @param console the terminal, null when none is attached
	 */
	public SystemState(Clock clock, Console console) {
		// Neither argument is checked. A null console is kept, and console() hands it back to mean
		// no terminal.
		this.clock = clock;
		this.console = console;
	}

	public Clock clock() {
		return clock;
	}

	/**
	 * @return the terminal, null when none is attached
	 */
	public Console console() {
		return console;
	}

	private final Clock clock;
	private final Console console;
}
