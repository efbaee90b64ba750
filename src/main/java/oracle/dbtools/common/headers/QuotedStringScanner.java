/*
 * Reads the text once, switching between text and quoted mode at each unescaped double quote.
 * Characters go into a buffer that becomes a token at each switch, and inside quotes a backslash
 * takes the next character literally. For example, a "b\"c" d gives TEXT "a ", QUOTED b"c and TEXT
 * " d".
 */
package oracle.dbtools.common.headers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits header text into plain text and quoted-strings. Quoted tokens hold the unescaped content
 * without the quotes; blank text between them is dropped.
 */
public class QuotedStringScanner implements Iterable<QuotedStringScanner.Token> {

	public enum TokenType {
		TEXT, QUOTED
	}

	public static final class Token {
		Token(TokenType type, CharSequence content) {
			this.type = type;
			this.content = content;
		}

		public TokenType type() {
			return type;
		}

		public CharSequence content() {
			return content;
		}

		@Override
		public String toString() {
			return type + ":" + content;
		}

		private final TokenType type;
		private final CharSequence content;
	}

	public QuotedStringScanner(CharSequence text) {
		this.text = text;
	}

	@Override
	public Iterator<Token> iterator() {
		final List<Token> tokens = new ArrayList<Token>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				// A backslash that is the last character has nothing to escape, so it is kept as
				// an ordinary character.
				if (c == '\\' && i + 1 < text.length()) {
					current.append(text.charAt(++i));
				} else if (c == '"') {
					// Quoted tokens are added even when empty, so "" gives a QUOTED token with no
					// content; only text tokens are dropped when blank.
					tokens.add(new Token(TokenType.QUOTED, current.toString()));
					current = new StringBuilder();
					quoted = false;
				} else {
					current.append(c);
				}
			} else if (c == '"') {
				addText(tokens, current);
				current = new StringBuilder();
				quoted = true;
			} else {
				current.append(c);
			}
		}
		if (quoted) {
			// an unterminated quoted-string runs to the end of the text
			tokens.add(new Token(TokenType.QUOTED, current.toString()));
		} else {
			addText(tokens, current);
		}
		return tokens.iterator();
	}

	private static void addText(List<Token> tokens, CharSequence text) {
		// Blank means whitespace only; a text token that is kept holds its surrounding spaces.
		if (text.toString().trim().length() > 0) {
			tokens.add(new Token(TokenType.TEXT, text.toString()));
		}
	}

	private final CharSequence text;
}
