package oracle.schema.analysis.util;

import java.util.Locale;

/**
 * How far two names are apart: 0 for the same name (ignoring case, quotes and underscores), up to 1
 * for names with nothing in common (edit distance over the longer length).
 */
public class WordDistance {

	public static double getDist(String a, String b) {
		String x = clean(a);
		String y = clean(b);
		// Dividing by the longer cleaned length keeps the result in 0..1. Two names that are empty
		// after cleaning count as equal.
		int max = Math.max(x.length(), y.length());
		if (max == 0) {
			return 0;
		}
		// Two rows of the edit table are enough; they swap after each character of x.
		int[] prev = new int[y.length() + 1];
		int[] curr = new int[y.length() + 1];
		for (int j = 0; j <= y.length(); j++) {
			prev[j] = j;
		}
		for (int i = 1; i <= x.length(); i++) {
			curr[0] = i;
			for (int j = 1; j <= y.length(); j++) {
				int cost = x.charAt(i - 1) == y.charAt(j - 1) ? 0 : 1;
				curr[j] = Math.min(Math.min(curr[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
			}
			int[] t = prev;
			prev = curr;
			curr = t;
		}
		// Example: CUST_ID and custid clean to the same text, giving 0; ABC and ABD give 1/3.
		return prev[y.length()] / (double) max;
	}

	/**
	 * @return the smaller of the distances of the first column to the second column and to the
	 *         second column's table
	 */
	public static double getbestOfTwoDist(String column1, String column2, String table1, String table2) {
		return Math.min(getDist(column1, column2), getDist(column1, table2));
	}

	public static String greatestCommonPrefix(String a, String b) {
		int n = Math.min(a.length(), b.length());
		int i = 0;
		while (i < n && a.charAt(i) == b.charAt(i)) {
			i++;
		}
		return a.substring(0, i);
	}

	private static String clean(String s) {
		// Null counts as the empty name.
		return s == null ? "" : s.replace("\"", "").replace("_", "").toUpperCase(Locale.ROOT);
	}
}
