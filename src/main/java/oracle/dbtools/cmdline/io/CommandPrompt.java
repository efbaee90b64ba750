package oracle.dbtools.cmdline.io;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A value to ask for on the command line: its name, the prompt text and whether it is a secret.
 */
public final class CommandPrompt<T> {

	/**
	 * Only the two factories below create prompts, so T is String for text and char[] for secrets.
	 */
	private CommandPrompt(String name, Translatable text, Class<T> type, boolean secret) {
		this.name = name;
		this.text = text;
		this.type = type;
		this.secret = secret;
	}

	/**
	 * A password read without echo and kept encrypted until {@link CommandPromptValue#get()}.
	 */
	public static CommandPrompt<char[]> storedPassword(String name, Translatable text) {
		// char[] is the only type that Values.asSecret accepts, and get() casts the decrypted
		// characters back to it.
		return new CommandPrompt<>(name, text, char[].class, true);
	}

	/**
	 * A line of text, shown as typed.
	 */
	public static CommandPrompt<String> text(String name, Translatable text) {
		return new CommandPrompt<>(name, text, String.class, false);
	}

	public String name() {
		return name;
	}

	public Translatable text() {
		return text;
	}

	public Class<T> type() {
		return type;
	}

	public boolean isSecret() {
		return secret;
	}

	private final String name;
	private final Translatable text;
	private final Class<T> type;
	private final boolean secret;
}
