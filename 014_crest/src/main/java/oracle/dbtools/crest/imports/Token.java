package oracle.dbtools.crest.imports;

/**
 * Helpers that cut names and values out of SQL text.
 */
public class Token {

	/**
	 * @return the text between the first opening and the last closing bracket, e.g. "a,b" for
	 *         "(a,b)"; the text itself when it has no brackets
	 */
	public static String getValBetweenBrackets(String text) {
		int open = text.indexOf('(');
		int close = text.lastIndexOf(')');
		if (open < 0 || close < open) {
			return text;
		}
		return text.substring(open + 1, close);
	}
}
