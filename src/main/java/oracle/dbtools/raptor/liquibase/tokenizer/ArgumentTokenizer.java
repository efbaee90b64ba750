package oracle.dbtools.raptor.liquibase.tokenizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a command line into its arguments: at white space outside double or single quotes.
 */
public final class ArgumentTokenizer {

	private ArgumentTokenizer() {
	}

	/**
	 * @param line the command line
	 * @param stripQuotes true to drop the quotes around quoted parts, false to keep them
	 * @return the arguments, in order
	 */
	public static List<String> tokenize(String line, boolean stripQuotes) {
		List<String> args = new ArrayList<String>();
		StringBuilder arg = new StringBuilder();
		boolean inArg = false;
		char quote = 0;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			// Inside quotes, white space and the other quote character are kept as written. There
			// is no escape character.
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
					if (stripQuotes) {
						continue;
					}
				}
				arg.append(c);
			} else if (c == '"' || c == '\'') {
				quote = c;
				// inArg is set at the opening quote so an empty quoted pair still yields an
				// argument. For example, a "" b gives [a, , b].
				inArg = true;
				if (!stripQuotes) {
					arg.append(c);
				}
			} else if (Character.isWhitespace(c)) {
				if (inArg) {
					args.add(arg.toString());
					arg.setLength(0);
					inArg = false;
				}
			} else {
				arg.append(c);
				inArg = true;
			}
		}
		// An unclosed quote makes the rest of the line one argument.
		if (inArg) {
			args.add(arg.toString());
		}
		return args;
	}
}
