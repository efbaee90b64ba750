package oracle.dbtools.raptor.newscriptrunner;

import java.text.MessageFormat;
import java.util.MissingResourceException;

import oracle.dbtools.raptor.utils.NLSMessages;

/**
 * The script engine's messages (ScriptRunnerDbArb.properties).
 */
public final class ScriptRunnerDbArb extends NLSMessages {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb"; //$NON-NLS-1$

	private ScriptRunnerDbArb() {
	}

	/** @return the message, or "!key!" when the key is missing */
	public static String getString(String key) {
		try {
			ScriptRunnerContext ctx = ScriptRunnerContext.getCurrentContext();
			// When this thread has a context, the running statement's connection goes with the
			// lookup; otherwise null is passed.
			return getString(BUNDLE_NAME, key, ctx == null ? null : ctx.getCurrentConnection());
		} catch (MissingResourceException e) {
			// A missing key shows as "!KEY!" in the text instead of failing the command.
			return '!' + key + '!';
		}
	}

	/** @return the message with its {n} placeholders filled */
	public static String format(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}
}
