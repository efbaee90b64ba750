package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of the script engine's commands: arguments, environment variables, WHENEVER. */
public final class ScriptUtils {

	/**
	 * Group 1 holds the name of ${NAME} and group 2 the name of $NAME. Names are letters, digits
	 * and '_'.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)"); //$NON-NLS-1$

	private ScriptUtils() {
	}

	/** The text with each $NAME or ${NAME} of a set environment variable replaced by its value. */
	public static String expandVariables(String text) {
		Matcher m = VARIABLE.matcher(text);
		StringBuilder ret = new StringBuilder();
		while (m.find()) {
			String value = System.getenv(m.group(1) != null ? m.group(1) : m.group(2));
			// An unset variable is left as written. quoteReplacement keeps '$' and '\' in values
			// literal.
			m.appendReplacement(ret, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(ret);
		return ret.toString();
	}

	/**
	 * @return the words of the text, split at white space outside quotes ("..." or '...', the
	 *         quotes taken off), or null when there are none
	 * @throws ArgumentQuoteException when a quote is not closed
	 */
	public static String[] executeArgs(String text) throws ArgumentQuoteException {
		List<String> args = new ArrayList<>();
		StringBuilder word = null;
		char quote = 0;
		// Quotes join with adjacent text: a "b c" d gives [a, b c, d], and x"y z" gives "xy z". An
		// empty pair "" yields an empty word.
		for (char c : text.toCharArray()) {
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else {
					word.append(c);
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
				word = word == null ? new StringBuilder() : word;
			} else if (Character.isWhitespace(c)) {
				if (word != null) {
					args.add(word.toString());
					word = null;
				}
			} else {
				word = word == null ? new StringBuilder() : word;
				word.append(c);
			}
		}
		if (quote != 0) {
			throw new ArgumentQuoteException(text);
		}
		if (word != null) {
			args.add(word.toString());
		}
		// Blank text, or any text with no words, gives null rather than an empty array.
		return args.isEmpty() ? null : args.toArray(new String[0]);
	}

	/** After a failed command: WHENEVER SQLERROR EXIT ends the script. */
	public static void doWhenever(ScriptRunnerContext ctx, ISQLCommand cmd, Connection conn, boolean sqlError) {
		// Only ctx is read. The error flag is always set, and the run ends only when SQLERROR is
		// nonzero.
		ctx.putProperty(ScriptRunnerContext.ERROR, Boolean.TRUE);
		if (ctx.getSqlError() != 0) {
			ctx.setExited(true);
		}
	}

	/** @return the bytes in hexadecimal, two lower-case digits a byte */
	public static char[] bytesToHex(byte[] bytes) {
		return java.util.HexFormat.of().formatHex(bytes).toCharArray();
	}
}
