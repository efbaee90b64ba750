package oracle.dbtools.cmdline.io;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The answer to a {@link CommandPrompt}. A secret answer is held encrypted and decrypted by
 * {@link #get()}; a missing answer gives null.
 */
public final class CommandPromptValue<T> {

	CommandPromptValue(CommandPrompt<T> prompt, Values values, Object value) {
		this.prompt = prompt;
		this.values = values;
		this.value = value;
	}

	public String name() {
		return prompt.name();
	}

	public T get() {
		if (value == null) {
			return null;
		}
		if (!prompt.isSecret()) {
			// This throws ClassCastException when the value's class is not the prompt's type.
			return prompt.type().cast(value);
		}
		try {
			// A secret value is the encrypted String, and it is decrypted again on each call.
			return prompt.type().cast(values.secret(((String) value).toCharArray()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private final CommandPrompt<T> prompt;
	private final Values values;
	private final Object value;
}
