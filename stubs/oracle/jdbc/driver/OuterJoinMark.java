package oracle.jdbc.driver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the database maker's server: the maker's outer-join mark over two
 * comma-joined tables, {@code FROM t a, u b WHERE ... AND a.X = b.Y (+) ...}, which H2 does not
 * take, run as {@code FROM t a LEFT JOIN u b ON a.X = b.Y WHERE ...}: the conditions that hold the
 * mark join the marked table, the others stay in the WHERE clause.
 */
final class OuterJoinMark {

	private static final Pattern FROM = Pattern
			.compile("(?is)\\bFROM\\s+([\\w$#.]+)\\s+(\\w+)\\s*,\\s*([\\w$#.]+)\\s+(\\w+)\\s+WHERE\\s");

	private static final Pattern MARK = Pattern.compile("\\s*\\(\\+\\)");

	private static final Pattern MARKED_ALIAS = Pattern.compile("(?i)(\\w+)\\.[\\w$#\"]+\\s*\\(\\+\\)");

	private OuterJoinMark() {
	}

	/** @return the SQL with its outer-join marks as a LEFT JOIN; the SQL itself when it has none */
	static String rewrite(String sql) {
		if (sql == null || sql.indexOf('+') < 0 || !MARK.matcher(sql).find()) {
			return sql;
		}
		final Matcher from = FROM.matcher(sql);
		// Only two aliased, comma-joined tables are rewritten. The server takes the mark in other
		// FROM lists too, but here any other shape goes to H2 unchanged.
		if (!from.find()) {
			return sql;
		}
		// the WHERE clause runs to ORDER BY / GROUP BY outside brackets, or to the end
		final int start = from.end();
		int end = sql.length();
		final List<String> conditions = new ArrayList<String>();
		int depth = 0;
		int last = start;
		for (int i = start; i < sql.length(); i++) {
			final char c = sql.charAt(i);
			if (c == '\'') {
				i = sql.indexOf('\'', i + 1);
				if (i < 0) {
					return sql;
				}
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && Character.isWhitespace(c)) {
				final String rest = sql.substring(i + 1).toUpperCase(Locale.ROOT);
				if (rest.matches("(?s)(ORDER|GROUP)\\s+BY\\b.*")) {
					end = i;
					break;
				}
				if (rest.startsWith("AND") && (rest.length() == 3 || !Character.isLetterOrDigit(rest.charAt(3)))) {
					conditions.add(sql.substring(last, i).trim());
					last = i + 4;
					i += 3;
				}
			}
		}
		conditions.add(sql.substring(last, end).trim());
		final List<String> join = new ArrayList<String>();
		final List<String> where = new ArrayList<String>();
		String marked = null;
		for (String condition : conditions) {
			final Matcher alias = MARKED_ALIAS.matcher(condition);
			if (alias.find()) {
				marked = alias.group(1);
				join.add(MARK.matcher(condition).replaceAll(""));
			} else {
				where.add(condition);
			}
		}
		// no mark outside strings, or a bind in a joining condition (it would change the binds' order)
		if (join.isEmpty() || String.join(" ", join).indexOf('?') >= 0) {
			return sql;
		}
		// the marked table is the optional one: it is joined to the other
		final boolean firstMarked = from.group(2).equalsIgnoreCase(marked);
		final String kept = firstMarked ? from.group(3) + " " + from.group(4) : from.group(1) + " " + from.group(2);
		final String optional = firstMarked ? from.group(1) + " " + from.group(2) : from.group(3) + " " + from.group(4);
		final StringBuilder text = new StringBuilder(sql.substring(0, from.start()));
		text.append("FROM ").append(kept).append(" LEFT JOIN ").append(optional).append(" ON ").append(String.join(" AND ", join));
		if (!where.isEmpty()) {
			text.append(" WHERE ").append(String.join(" AND ", where));
		}
		return text.append(' ').append(sql.substring(end)).toString();
	}
}
