package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the database maker's server: SQL of the maker's that H2 takes in another
 * form. A database link that the session sees in {@code SYS.ALL_DB_LINKS} leads back to the same
 * database, so {@code name@link} reads the local object; other links are left for H2 to refuse. A
 * DML statement's {@code LOG ERRORS ...} clause is dropped: the stand-in logs no failed rows, a row
 * that fails fails the statement. A MERGE's UPDATE SET and INSERT lists lose the target's name
 * before their columns. ADD PRIMARY KEY first makes its columns NOT NULL, as the maker's does. The
 * type XMLTYPE of CREATE and ALTER TABLE is the domain PUBLIC.XMLTYPE (database.sql). The outer-join
 * mark {@code (+)} over two comma-joined tables is a LEFT JOIN ({@link OuterJoinMark}). DROP TABLE's
 * PURGE is dropped: the stand-in has no recycle bin.
 */
final class SqlDialect {

	private static final Pattern LOG_ERRORS = Pattern.compile(
			"\\s+LOG\\s+ERRORS(\\s+INTO\\s+(\"[^\"]+\"|[\\w$#]+)(\\.(\"[^\"]+\"|[\\w$#]+))?)?(\\s*\\([^)]*\\))?"
					+ "(\\s+REJECT\\s+LIMIT\\s+(UNLIMITED|\\d+))?",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern TABLE_DDL = Pattern.compile("(?i)\\s*(CREATE|ALTER)\\s+TABLE\\s");

	private static final Pattern XMLTYPE = Pattern.compile("(?i)(?<![\\w$#.\"])(SYS\\.)?XMLTYPE(?![\\w$#\"])");

	private static final Pattern LINK = Pattern.compile("@(\"[^\"]+\"|[A-Za-z][\\w$#.]*)");

	private static final Pattern MERGE = Pattern.compile("(?is)\\s*MERGE\\s+INTO\\s+(\\S+)\\s.*?\\sWHEN\\s");

	private static final Pattern ADD_PRIMARY_KEY = Pattern
			.compile("(?is)\\s*ALTER\\s+TABLE\\s+(\\S+)\\s+ADD\\s+(CONSTRAINT\\s+\\S+\\s+)?PRIMARY\\s+KEY\\s*\\(([^)]*)\\)\\s*");

	private static final Pattern DROP_PURGE = Pattern.compile("(?is)(\\s*DROP\\s+TABLE\\s.*?)\\s+PURGE\\s*");

	private SqlDialect() {
	}

	/**
	 * @return The SQL with the maker's named and numbered binds ({@code :name}, {@code :1}) as JDBC's
	 *         {@code ?}, in their order; strings, quoted names and comments are left as they are
	 */
	static String positionalBinds(String sql) {
		final StringBuilder ret = new StringBuilder();
		int i = 0;
		while (i < sql.length()) {
			final char c = sql.charAt(i);
			int skip = -1;
			if (c == '\'' || c == '"') {
				skip = sql.indexOf(c, i + 1);
			} else if (sql.startsWith("--", i)) {
				skip = sql.indexOf('\n', i);
			} else if (sql.startsWith("/*", i)) {
				skip = sql.indexOf("*/", i + 2) + 1;
			} else if (c == ':' && i + 1 < sql.length() && Character.isLetterOrDigit(sql.charAt(i + 1))
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				int end = i + 1;
				while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
					end++;
				}
				ret.append('?');
				i = end;
				continue;
			}
			if (skip < 0 && (c == '\'' || c == '"' || c == '-' && sql.startsWith("--", i) || sql.startsWith("/*", i))) {
				skip = sql.length() - 1;
			}
			final int to = skip < 0 ? i + 1 : skip + 1;
			ret.append(sql, i, to);
			i = to;
		}
		return ret.toString();
	}

	/**
	 * @return The SQL as H2 takes it
	 */
	static String local(Connection h2, String sql) throws SQLException {
		String text = OuterJoinMark.rewrite(LOG_ERRORS.matcher(sql).replaceAll(""));
		if (TABLE_DDL.matcher(text).lookingAt()) {
			text = XMLTYPE.matcher(text).replaceAll("PUBLIC.XMLTYPE");
		}
		final Matcher purge = DROP_PURGE.matcher(text);
		if (purge.matches()) {
			text = purge.group(1);
		}
		final Matcher merge = MERGE.matcher(text);
		if (merge.lookingAt()) {
			text = text.substring(0, merge.end()) + text.substring(merge.end()).replace(merge.group(1) + ".", "");
		}
		final Matcher key = ADD_PRIMARY_KEY.matcher(text);
		if (key.matches()) {
			final StringBuilder notNull = new StringBuilder();
			for (String column : key.group(3).split(",")) {
				notNull.append("ALTER TABLE ").append(key.group(1)).append(" ALTER COLUMN ").append(column.trim())
						.append(" SET NOT NULL; ");
			}
			text = notNull + text;
		}
		if (text.indexOf('@') < 0) {
			return text;
		}
		final Matcher link = LINK.matcher(text);
		final StringBuilder local = new StringBuilder();
		while (link.find()) {
			final String name = link.group(1).startsWith("\"") ? link.group(1).substring(1, link.group(1).length() - 1)
					: link.group(1).toUpperCase(Locale.ROOT);
			link.appendReplacement(local, exists(h2, name) ? "" : Matcher.quoteReplacement(link.group()));
		}
		return link.appendTail(local).toString();
	}

	private static boolean exists(Connection h2, String name) throws SQLException {
		try (PreparedStatement stmt = h2.prepareStatement("SELECT 1 FROM SYS.ALL_DB_LINKS WHERE DB_LINK = ?")) {
			stmt.setString(1, name);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next();
			}
		}
	}
}
