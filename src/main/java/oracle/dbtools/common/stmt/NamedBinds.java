package oracle.dbtools.common.stmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The {@code :name} binds of a SQL text, in the order they appear (a name used twice is listed
 * twice). Binds inside string literals ({@code '...'}, {@code q'[...]'}), quoted identifiers and
 * comments are not binds, nor are {@code :=} and {@code ::}. A quoted bind {@code :"Name"} keeps
 * its quotes.
 */
public class NamedBinds {

	public NamedBinds(String text) {
		// Null text is treated as empty, which gives no binds.
		this.text = text == null ? "" : text;
		// Spans is already set by its declaration before this body runs, and parse fills it.
		this.parameters = Collections.unmodifiableList(parse(this.text, spans));
	}

	/**
	 * @return the text with each bind replaced by a JDBC {@code ?} marker, in the same order
	 */
	public String positional() {
		StringBuilder jdbc = new StringBuilder(text);
		// Replacing from last to first keeps earlier offsets valid: "a = :x and b = :yy" gives "a
		// = ? and b = ?".
		for (int i = spans.size() - 1; i >= 0; i--) {
			jdbc.replace(spans.get(i)[0], spans.get(i)[1], "?");
		}
		return jdbc.toString();
	}

	/**
	 * @return the bind names, in order of appearance
	 */
	public Iterable<String> parameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return parameters.toString();
	}

	private static List<String> parse(String text, List<int[]> spans) {
		List<String> names = new ArrayList<>();
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			if (c == '-' && text.startsWith("--", i)) {
				// A line comment runs up to its newline, which is left to be scanned; without a
				// newline it runs to the end of the text.
				i = end(text, text.indexOf('\n', i));
			} else if (c == '/' && text.startsWith("/*", i)) {
				int close = text.indexOf("*/", i + 2);
				// An unclosed comment takes the rest of the text.
				i = close < 0 ? length : close + 2;
			} else if ((c == 'q' || c == 'Q') && i + 2 < length && text.charAt(i + 1) == '\''
					&& !identifierPart(text, i - 1)) {
				char open = text.charAt(i + 2);
				// A q-literal ends at the closing delimiter followed by a quote, so q'[it's]' ends
				// at "]'"; any other delimiter closes with itself.
				int close = text.indexOf(closing(open) + "'", i + 3);
				i = close < 0 ? length : close + 2;
			} else if (c == '\'') {
				i = endOfQuoted(text, i, '\'');
			} else if (c == '"') {
				i = endOfQuoted(text, i, '"');
			} else if (c == ':' && i + 1 < length) {
				char next = text.charAt(i + 1);
				if (next == '"') {
					int end = endOfQuoted(text, i + 1, '"');
					// The name keeps its quotes, so :"Name" is listed as "Name" with the quotes.
					names.add(text.substring(i + 1, end));
					spans.add(new int[] { i, end });
					i = end;
				} else if (Character.isLetter(next) && !identifierPart(text, i - 1)) {
					int end = i + 1;
					// Bind names take letters, digits, '_', '$' and '#'.
					while (end < length && identifierPart(text, end)) {
						end++;
					}
					names.add(text.substring(i + 1, end));
					spans.add(new int[] { i, end });
					i = end;
				} else {
					// := and :: and a colon in any other place
					i += next == '=' || next == ':' ? 2 : 1;
				}
			} else {
				i++;
			}
		}
		return names;
	}

	private static char closing(char open) {
		switch (open) {
		case '[':
			return ']';
		case '{':
			return '}';
		case '(':
			return ')';
		case '<':
			return '>';
		default:
			return open;
		}
	}

	private static int end(String text, int index) {
		return index < 0 ? text.length() : index;
	}

	/**
	 * @return the index after the closing quote; a doubled quote stays inside
	 */
	private static int endOfQuoted(String text, int start, char quote) {
		int i = start + 1;
		while (i < text.length()) {
			if (text.charAt(i) == quote) {
				if (i + 1 < text.length() && text.charAt(i + 1) == quote) {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		return text.length();
	}

	private static boolean identifierPart(String text, int index) {
		if (index < 0 || index >= text.length()) {
			return false;
		}
		char c = text.charAt(index);
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	private final List<String> parameters;
	/**
	 * Each span is a start-to-end pair per bind, in the order of parameters, with the end
	 * exclusive.
	 */
	private final List<int[]> spans = new ArrayList<>();
	private final String text;
}
