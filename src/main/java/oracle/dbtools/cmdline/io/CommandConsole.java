package oracle.dbtools.cmdline.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;

import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Prompts and messages of a command. With a terminal the prompts are shown there (passwords
 * without echo); without one the answers are read line by line from the standard input.
 */
public final class CommandConsole {

	private CommandConsole(Secrets secrets, Console console) {
		this.values = new Values(secrets);
		this.console = console;
	}

	/**
	 * @param console the terminal, null when there is none
	 */
	public static CommandConsole using(Secrets secrets, Console console) {
		return new CommandConsole(secrets, console);
	}

	public CommandConsole println(Translatable text) {
		return format("%s%n", text.toString(null));
	}

	public CommandConsole format(String format, Object... args) {
		if (console != null) {
			console.format(format, args);
		} else {
			out().format(format, args).flush();
		}
		return this;
	}

	/**
	 * @return the answer; its value is null when the input has ended
	 */
	public <T> CommandPromptValue<T> get(CommandPrompt<T> prompt) throws IOException {
		// Without text, the name is shown with ": ", such as "prompt: ".
		final String text = prompt.text() == null ? prompt.name() + ": " : prompt.text().toString(null);
		if (prompt.isSecret()) {
			// Without a terminal, a secret is read as a plain line from standard input.
			char[] secret = console != null ? console.readPassword(text) : chars(readLine());
			if (secret == null) {
				return new CommandPromptValue<>(prompt, values, null);
			}
			try {
				return new CommandPromptValue<>(prompt, values, values.asSecret(secret));
			} finally {
				// The plain characters are cleared once encrypted, even when encryption throws.
				Arrays.fill(secret, '\0');
			}
		}
		final String line = console != null ? console.readLine(text) : readLine();
		// The line is converted to the prompt's type; at the end of input the value is null.
		return new CommandPromptValue<>(prompt, values, line == null ? null : values.valueOf(prompt.type(), line));
	}

	private String readLine() throws IOException {
		// One reader is made and kept, so lines it has read ahead are not lost between prompts.
		if (stdin == null) {
			stdin = new BufferedReader(new InputStreamReader(System.in));
		}
		return stdin.readLine();
	}

	private static char[] chars(String line) {
		return line == null ? null : line.toCharArray();
	}

	private static PrintStream out() {
		return System.out;
	}

	private final Values values;
	private final Console console;
	private BufferedReader stdin;
}
