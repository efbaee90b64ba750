package oracle.dbtools.crest.imports;

import java.util.List;
import java.util.Locale;

import oracle.dbtools.parser.LexerToken;

/**
 * Helpers that cut names and values out of SQL text. Keywords are matched as whole words outside
 * quotes and strings, ignoring case; names may be qualified ({@code "S"."T"}) and are given without
 * their quotes.
 */
public class Token {

	/**
	 * @return the text between the first opening and the last closing bracket, e.g. "a,b" for
	 *         "(a,b)"; the text itself when it has no brackets
	 */
	public static String getValBetweenBrackets(String text) {
		// This is a plain character search, so brackets inside quotes or strings count too, unlike
		// the helpers that go through LexerToken.
		int open = text.indexOf('(');
		int close = text.lastIndexOf(')');
		// A closing bracket before the first opening one, as in ")x(", also returns the text
		// unchanged.
		if (open < 0 || close < open) {
			return text;
		}
		return text.substring(open + 1, close);
	}

	/**
	 * @return the text inside the n-th (from 1) outermost pair of brackets, nested brackets kept;
	 *         "" when there is no such pair
	 */
	public static String getValBetweenBrackets(String text, int n) {
		int depth = 0;
		int count = 0;
		int start = -1;
		for (LexerToken t : LexerToken.parse(text)) {
			if ("(".equals(t.content)) {
				// Only brackets at depth 0 are counted, so nested ones neither count towards n nor
				// close the pair early.
				if (depth++ == 0 && ++count == n) {
					start = t.end;
				}
			} else if (")".equals(t.content) && depth > 0) {
				if (--depth == 0 && start >= 0) {
					// Cuts from the end of the opening token to the start of the closing one, e.g.
					// "f(a,(b))" with n 1 gives "a,(b)".
					return text.substring(start, t.begin).trim();
				}
			}
		}
		return "";
	}

	/**
	 * @return the text after the first occurrence of the keyword (one or more words, e.g. "COMMENT
	 *         ON"), trimmed; "" when it does not occur
	 */
	public static String getStringAfter(String text, String keyword) {
		List<LexerToken> tokens = LexerToken.parse(text);
		int at = find(tokens, keyword);
		if (at < 0) {
			return "";
		}
		// Cuts after the last word of a multi-word keyword, e.g. "COMMENT ON TABLE t" with
		// "COMMENT ON" gives "TABLE t".
		return text.substring(tokens.get(at + words(keyword).length - 1).end).trim();
	}

	/**
	 * @return the text after the first occurrence of the keyword, trimmed; "" when it does not
	 *         occur
	 */
	public static String getStringAfterToken(String text, String keyword) {
		return getStringAfter(text, keyword);
	}

	/**
	 * @return whether the keyword occurs in the text as a whole word outside quotes and strings
	 */
	public static boolean hasToken(String text, String keyword) {
		return find(LexerToken.parse(text), keyword) >= 0;
	}

	/**
	 * @return the text before the first occurrence of the keyword, trimmed; "" when it does not
	 *         occur
	 */
	public static String getStringBeforeToken(String text, String keyword) {
		List<LexerToken> tokens = LexerToken.parse(text);
		int at = find(tokens, keyword);
		return at < 0 ? "" : text.substring(0, tokens.get(at).begin).trim();
	}

	/**
	 * @return the text before the first occurrence of the keyword, trimmed; "" when it does not
	 *         occur
	 */
	public static String getStringBefore2(String text, String keyword) {
		return getStringBeforeToken(text, keyword);
	}

	/**
	 * @return whether the text starts with the words of the prefix (ignoring case and the blanks
	 *         between them), e.g. true for "create or  replace view v" and "CREATE OR REPLACE"
	 */
	public static boolean startsWithString(String text, String prefix) {
		// Only a match at the first token counts; a match further on returns a non-zero index.
		return find(LexerToken.parse(text), prefix) == 0;
	}

	/**
	 * @return whether the string is one of the text's tokens (a name with or without its quotes,
	 *         ignoring case)
	 */
	public static boolean hasString(String text, String string) {
		for (LexerToken t : LexerToken.parse(text)) {
			if (t.content.equalsIgnoreCase(string) || removeQuotes(t.content).equalsIgnoreCase(string)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the n-th (from 1) token of the text, "" when it has fewer
	 */
	public static String getToken(String text, int n) {
		List<LexerToken> tokens = LexerToken.parse(text);
		// An n outside 1 to the number of tokens, including 0 and negative values, gives "".
		return n >= 1 && n <= tokens.size() ? tokens.get(n - 1).content : "";
	}

	/**
	 * @return how often the token (e.g. a bracket) occurs in the text outside quotes and strings
	 */
	public static int tokenNumber(String text, String token) {
		int count = 0;
		for (LexerToken t : LexerToken.parse(text)) {
			if (t.content.equalsIgnoreCase(token)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @return the first token of the text, "" for none
	 */
	public static String getFirstToken(String text) {
		List<LexerToken> tokens = LexerToken.parse(text);
		return tokens.isEmpty() ? "" : tokens.get(0).content;
	}

	/**
	 * @return the text without the token at its front (ignoring case), trimmed
	 */
	public static String cutTokenFromFront(String text, String token) {
		String trimmed = text.trim();
		// This is a plain prefix match, not a word match: cutting "CREATE" from "CREATEX y" leaves
		// "X y".
		if (trimmed.regionMatches(true, 0, token, 0, token.length())) {
			return trimmed.substring(token.length()).trim();
		}
		return trimmed;
	}

	/**
	 * @return the (qualified) name at the front of the text, each part without the quotes given,
	 *         e.g. S.T for {@code "S"."T" (A)}; "" when the text does not start with a name
	 */
	public static String getFirstName(String text, char openQuote, char closeQuote) {
		StringBuilder name = new StringBuilder();
		List<LexerToken> tokens = LexerToken.parse(text);
		// Steps by two because name tokens sit at even positions with a dot between each, as in S
		// . T.
		for (int i = 0; i < tokens.size(); i += 2) {
			LexerToken t = tokens.get(i);
			if (!isName(t)) {
				break;
			}
			String part = t.content;
			// Only the quotes given are stripped; a name quoted any other way keeps its quotes.
			if (part.length() > 1 && part.charAt(0) == openQuote && part.charAt(part.length() - 1) == closeQuote) {
				part = part.substring(1, part.length() - 1);
			}
			name.append(part);
			if (i + 1 >= tokens.size() || !".".equals(tokens.get(i + 1).content)) {
				break;
			}
			name.append('.');
		}
		return name.toString();
	}

	/**
	 * @return the (qualified) name after the keyword, without quotes; "" when there is none
	 */
	public static String getNameAfterToken(String text, String keyword, char openQuote, char closeQuote) {
		return getFirstName(getStringAfter(text, keyword), openQuote, closeQuote);
	}

	/**
	 * @return the token after the keyword as written, quotes kept; "" when there is none
	 */
	public static String getQuotedNameAfterToken(String text, String keyword) {
		return getFirstToken(getStringAfter(text, keyword));
	}

	/**
	 * @return the name as the database keeps it: a quoted name without its quotes, any other in
	 *         upper case
	 */
	public static String getName(String name) {
		String trimmed = name.trim();
		// The length must be over 1, so a lone quote character is upper-cased rather than taken
		// for an empty quoted name.
		if (trimmed.length() > 1 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
			return trimmed.substring(1, trimmed.length() - 1);
		}
		// Locale.ROOT keeps upper-casing independent of the default locale, e.g. for the letter i
		// under Turkish rules.
		return trimmed.toUpperCase(Locale.ROOT);
	}

	/**
	 * @return the text before the first occurrence of the character, all of it when it does not
	 *         occur
	 */
	public static String getValBeforeCharacter(String text, char c) {
		int at = text.indexOf(c);
		return at < 0 ? text : text.substring(0, at);
	}

	/**
	 * @return the text after the first occurrence of the character, "" when it does not occur
	 */
	public static String getValAfterCharacter(String text, char c) {
		int at = text.indexOf(c);
		return at < 0 ? "" : text.substring(at + 1);
	}

	/**
	 * @return the text without its double quotes, e.g. HR.P for "HR"."P"
	 */
	public static String removeQuotes(String text) {
		// Removes every double quote, including doubled quotes inside a quoted name.
		return text.replace("\"", "");
	}

	private static boolean isName(LexerToken t) {
		return t.type == oracle.dbtools.parser.Token.IDENTIFIER || t.type == oracle.dbtools.parser.Token.DQUOTED_STRING;
	}

	private static String[] words(String keyword) {
		return keyword.trim().split("\\s+");
	}

	private static int find(List<LexerToken> tokens, String keyword) {
		String[] words = words(keyword);
		// Stops where too few tokens remain for all the words, so an empty token list gives -1.
		for (int i = 0; i + words.length <= tokens.size(); i++) {
			int k = 0;
			// Each word has to be a whole identifier token, so quoted names and strings never
			// match a keyword.
			while (k < words.length && tokens.get(i + k).type == oracle.dbtools.parser.Token.IDENTIFIER
					&& tokens.get(i + k).content.equalsIgnoreCase(words[k])) {
				k++;
			}
			if (k == words.length) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return whether the text holds an opening and a closing bracket, e.g. a function call
	 */
	public static boolean hasCloseAndOpenBrackets(String text) {
		return text.indexOf('(') > -1 && text.indexOf(')') > -1;
	}

	/**
	 * @return whether the text opens a bracket that it does not close, e.g. true for "map(string"
	 */
	public static boolean hasOpenBracket(String text) {
		// Counts raw characters, so brackets inside strings count too; more closing than opening
		// brackets gives false.
		int depth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			}
		}
		return depth > 0;
	}
}
