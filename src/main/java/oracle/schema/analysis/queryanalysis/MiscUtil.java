package oracle.schema.analysis.queryanalysis;

import java.util.ArrayList;

/**
 * Name helpers of the query analysis. A field is a dotted name such as {@code SCHEMA.TABLE.COLUMN};
 * a part in double quotes may hold dots.
 */
public class MiscUtil {

	/**
	 * @return the dot-separated parts of a name, dots in double quotes kept
	 */
	public static ArrayList<String> splitName(String name) {
		ArrayList<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		boolean quoted = false;
		for (char c : name.trim().toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			}
			if (c == '.' && !quoted) {
				parts.add(part.toString().trim());
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		parts.add(part.toString().trim());
		return parts;
	}

	public static String getFirstNameFromField(String field) {
		return part(field, 0);
	}

	public static String getSecondNameFromField(String field) {
		return part(field, 1);
	}

	public static String getThirdNameFromField(String field) {
		return part(field, 2);
	}

	private static String part(String field, int index) {
		ArrayList<String> parts = splitName(field);
		return index < parts.size() ? parts.get(index) : null;
	}

	/**
	 * @return the name of a table reference without its alias: {@code SALES S} gives SALES
	 */
	public static String removeAliasFromName(String name) {
		String trimmed = name.trim();
		boolean quoted = false;
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (Character.isWhitespace(c) && !quoted) {
				return trimmed.substring(0, i);
			}
		}
		return trimmed;
	}

	/**
	 * @return whether two names name the same object: a name in double quotes as written, any other
	 *         ignoring case
	 */
	public static boolean oracleEqual(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return valid(a).equals(valid(b));
	}

	static String valid(String name) {
		return name.contains("\"") ? name.replace("\"", "") : name.toUpperCase();
	}

	/**
	 * @return the position just past the name that starts after {@code start} (blanks skipped)
	 */
	public static int traverseR(int start, CharSequence q) {
		int i = start;
		while (i < q.length() && Character.isWhitespace(q.charAt(i))) {
			i++;
		}
		if (i < q.length() && q.charAt(i) == '"') {
			int close = i + 1;
			while (close < q.length() && q.charAt(close) != '"') {
				close++;
			}
			return Math.min(close + 1, q.length());
		}
		while (i < q.length() && (Character.isLetterOrDigit(q.charAt(i)) || "_$#".indexOf(q.charAt(i)) >= 0)) {
			i++;
		}
		return i;
	}
}
