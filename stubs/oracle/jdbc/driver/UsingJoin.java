package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the database maker's server: joins {@code FROM t a [LEFT] JOIN u b USING
 * (columns) ...} whose join columns the query names without a table, as the maker's server
 * allows and H2 does not. Such a FROM clause is run as one subquery, aliased as its first table,
 * that joins ON the columns and holds the first table's columns and the others' remaining ones;
 * the other tables' aliases in the query are read as the first one.
 */
final class UsingJoin {

	private static final Pattern JOINS = Pattern.compile("(?is)\\bFROM\\s+([\\w$#.]+)\\s+(\\w+)\\s+((?:(?:LEFT\\s+(?:OUTER\\s+)?)?"
			+ "JOIN\\s+[\\w$#.]+\\s+\\w+\\s+USING\\s*\\([^)]*\\)\\s*)+)");

	private static final Pattern JOIN = Pattern.compile("(?is)((?:LEFT\\s+(?:OUTER\\s+)?)?JOIN)\\s+([\\w$#.]+)\\s+(\\w+)\\s+"
			+ "USING\\s*\\(([^)]*)\\)");

	private UsingJoin() {
	}

	/** @return the SQL with its USING joins rewritten; the SQL itself when it has none */
	static String rewrite(Connection h2, String sql) throws SQLException {
		if (sql == null || !sql.toUpperCase(Locale.ROOT).contains("USING")) {
			return sql;
		}
		final Matcher m = JOINS.matcher(sql);
		if (!m.find()) {
			return sql;
		}
		final String first = m.group(2);
		final Set<String> names = columns(h2, m.group(1));
		final StringBuilder select = new StringBuilder("SELECT ").append(first).append(".*");
		final StringBuilder from = new StringBuilder(" FROM ").append(m.group(1)).append(' ').append(first);
		final List<String> aliases = new ArrayList<>();
		final Matcher j = JOIN.matcher(m.group(3));
		while (j.find()) {
			final String alias = j.group(3);
			aliases.add(alias);
			from.append(' ').append(j.group(1)).append(' ').append(j.group(2)).append(' ').append(alias).append(" ON ");
			final List<String> on = new ArrayList<>();
			for (String col : j.group(4).split(",")) {
				on.add(alias + "." + col.trim() + " = " + first + "." + col.trim());
			}
			from.append(String.join(" AND ", on));
			for (String col : columns(h2, j.group(2))) {
				if (names.add(col)) {
					select.append(", ").append(alias).append(".\"").append(col).append('"');
				}
			}
		}
		return first(sql.substring(0, m.start()), aliases, first) + "FROM (" + select + from + ") " + first + " "
				+ first(sql.substring(m.end()), aliases, first);
	}

	/** @return the text with the aliases read as the first table's */
	private static String first(String text, List<String> aliases, String first) {
		String out = text;
		for (String alias : aliases) {
			out = out.replaceAll("(?i)(?<![\\w$#.])" + Pattern.quote(alias) + "\\.", Matcher.quoteReplacement(first + "."));
		}
		return out;
	}

	private static Set<String> columns(Connection h2, String table) throws SQLException {
		final Set<String> names = new LinkedHashSet<>();
		try (Statement stmt = h2.createStatement(); ResultSet rs = stmt.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0")) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				names.add(rs.getMetaData().getColumnName(i));
			}
		}
		return names;
	}
}
