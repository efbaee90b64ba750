package oracle.dbtools.cmdline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.cmdline.io.CommandPrompt;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A question asked on the command console: a heading, then either numbered options to choose from
 * (each with the settings it stands for) or one line of text, or a password read without echo.
 */
public final class Prompt {

	/**
	 * What the answer is.
	 */
	public enum Type {
		/** A line of text. */
		TEXT,
		/** A password, answered as the stored form that the install parameters keep ("@" and the hidden text). */
		PASSWORD,
		/** A password used at once and not kept, answered as typed. */
		TRANSIENT_PASSWORD
	}

	/**
	 * The option and settings lists are the builder's own lists, not copies, so the prompt sees
	 * options added to the builder after build().
	 */
	private Prompt(Builder b) {
		this.heading = b.heading;
		this.instruction = b.instruction;
		this.type = b.type;
		this.options = b.options;
		this.settings = b.settings;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * @return the answer: the number of the option chosen, the text or the password; null when the
	 *         input has ended
	 */
	public String prompt(CommandConsole console) throws IOException {
		return prompt(console, null);
	}

	/**
	 * @param defaultValue the answer taken for an empty line, shown in brackets
	 */
	public String prompt(CommandConsole console, String defaultValue) throws IOException {
		if (heading != null) {
			console.println(heading);
		}
		for (int i = 0; i < options.size(); i++) {
			console.format("  [%d] %s%n", i + 1, options.get(i).toString(null));
		}
		// A default of "2" gives the suffix " [2]: ".
		final String suffix = defaultValue == null ? ": " : " [" + defaultValue + "]: ";
		// With no instruction, "Choose" is shown when there are options, and only the suffix when
		// there are none.
		final String text = (instruction != null ? instruction.toString(null)
				: options.isEmpty() ? "" : CHOOSE) + suffix;
		while (true) {
			String answer;
			if (type == Type.TEXT) {
				answer = console.get(CommandPrompt.text(PROMPT, locale -> text)).get();
			} else {
				// PASSWORD and TRANSIENT_PASSWORD are both read without echo; get() gives the
				// decrypted characters.
				char[] password = console.get(CommandPrompt.storedPassword(PROMPT, locale -> text)).get();
				answer = password == null ? null : new String(password);
			}
			if (answer == null) {
				return null;
			}
			// A blank line takes the default; with no default, it is kept as typed, untrimmed.
			answer = answer.trim().isEmpty() && defaultValue != null ? defaultValue : answer;
			// With options, anything but a valid option number asks again, so the loop ends only
			// on a valid number or the end of input.
			if (!options.isEmpty() && settings(answer) == null) {
				continue;
			}
			// Only a non-empty PASSWORD answer gets the "@" form; an empty one is returned empty.
			return type == Type.PASSWORD && !answer.isEmpty() ? "@" + Passwords.goingOut(answer) : answer;
		}
	}

	/**
	 * @return the settings of the option with that number, null for no option
	 */
	public Map<String, String> getOptionSettings(String choice) {
		return settings(choice);
	}

	private Map<String, String> settings(String choice) {
		try {
			int n = Integer.parseInt(choice.trim());
			// Numbers start at 1: with three options, "1" to "3" match, and "0" or "4" give null.
			return n >= 1 && n <= settings.size() ? settings.get(n - 1) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static final class Builder {

		public Builder headingInstruction(Translatable heading) {
			this.heading = heading;
			return this;
		}

		public Builder instruction(Translatable instruction) {
			return instruction(instruction, Type.TEXT);
		}

		public Builder instruction(Translatable instruction, Type type) {
			this.instruction = instruction;
			this.type = type;
			return this;
		}

		/**
		 * @param keysAndValues the settings that the option stands for: name, value, name, value, ...
		 */
		public Builder addOption(Translatable option, String... keysAndValues) {
			Map<String, String> values = new LinkedHashMap<>();
			// A trailing name with no value is dropped: ("a", "1", "b") keeps only a=1.
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				values.put(keysAndValues[i], keysAndValues[i + 1]);
			}
			options.add(option);
			settings.add(Collections.unmodifiableMap(values));
			return this;
		}

		public Prompt build() {
			return new Prompt(this);
		}

		private Translatable heading;
		private Translatable instruction;
		private Type type = Type.TEXT;
		private final List<Translatable> options = new ArrayList<>();
		private final List<Map<String, String>> settings = new ArrayList<>();
	}

	private static final String PROMPT = "prompt";
	private static final String CHOOSE = "Choose";

	private final Translatable heading;
	private final Translatable instruction;
	private final Type type;
	private final List<Translatable> options;
	private final List<Map<String, String>> settings;
}
