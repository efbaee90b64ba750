package oracle.dbtools.standalone;

import java.util.Arrays;

import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;

/**
 * A question asked on the console while starting the standalone server.
 */
class Prompt {

	private final String messageKey;
	private String defaultValue;
	private final boolean optional;
	private final String[] legalValues;

	/**
	 * A prompt whose empty answer is accepted (the default, if any, is taken).
	 */
	static Prompt prompt(String messageKey, String defaultValue) {
		return new Prompt(messageKey, defaultValue, true);
	}

	/**
	 * @param optional
	 *            false: asks again until a value (or the default) is held
	 * @param legalValues
	 *            if given, the only answers accepted
	 */
	static Prompt prompt(String messageKey, String defaultValue, boolean optional, String... legalValues) {
		return new Prompt(messageKey, defaultValue, optional, legalValues);
	}

	/**
	 * An empty answer takes the default. Without a console the default is taken; a required
	 * prompt with no default then fails.
	 */
	String prompt(Console console) {
		if (console == null) {
			if (NullOrEmpty.nullOrEmpty(defaultValue) && !optional) {
				throw new IllegalStateException(StandaloneMessages.getString("NEEDCONSOLE"));
			}
			return defaultValue == null ? "" : defaultValue;
		}
		String text = StandaloneMessages.getString(messageKey) + (defaultValue == null ? "" : " [" + defaultValue + "]")
				+ ": ";
		while (true) {
			String value = console.readLine(text);
			if (NullOrEmpty.nullOrEmpty(value) || value.trim().isEmpty()) {
				if (defaultValue != null) {
					return defaultValue;
				}
				if (optional) {
					return "";
				}
				if (value == null) { // end of input
					throw new IllegalStateException(StandaloneMessages.getString("NEEDCONSOLE"));
				}
			} else if (legalValues.length > 0 && !Arrays.asList(legalValues).contains(value.trim())) {
				console.format(StandaloneMessages.format("ERR_INVALID_VALUE", String.join(", ", legalValues)) + "%n");
			} else {
				return value.trim();
			}
		}
	}

	void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	private Prompt(String messageKey, String defaultValue, boolean optional, String... legalValues) {
		this.messageKey = messageKey;
		this.defaultValue = defaultValue;
		this.optional = optional;
		this.legalValues = legalValues;
	}
}
