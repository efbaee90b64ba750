package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

/**
 * Part of the stand-in for the database maker's server: a query whose select list holds
 * {@code CURSOR(subquery) alias} columns. The query runs with NULL in their place; reading such a
 * column of a row runs its subquery, with the row's values in place of the references to the
 * query's tables ({@code m.id} of {@code from modules m}), and gives its result set. The values
 * those references take are added to the query's columns as {@code CURSOR$1}, ...
 */
final class CursorColumns {

	private CursorColumns() {
	}

	/**
	 * @return the statement, or null when the SQL has no cursor column (then it runs as it is)
	 */
	static PreparedStatement prepare(Connection session, String sql) throws SQLException {
		final List<Cursor> cursors = new ArrayList<>();
		final int[] count = { 0 };
		final StringBuilder outer = new StringBuilder();
		final Matcher keyword = CURSOR.matcher(sql);
		int done = 0;
		while (keyword.find(done)) {
			final int open = keyword.end() - 1;
			if (quoted(sql, keyword.start()) || depth(sql, keyword.start()) != 0) {
				outer.append(sql, done, keyword.end());
				done = keyword.end();
				continue;
			}
			final int close = close(sql, open);
			final Matcher alias = ALIAS.matcher(sql).region(close + 1, sql.length());
			// The server also takes a cursor expression with no alias. Here a missing alias, like
			// an unclosed bracket, makes prepare return null, and the SQL then runs unchanged.
			if (close < 0 || !alias.lookingAt()) {
				return null;
			}
			cursors.add(new Cursor(alias.group(1).replace("\"", "").toUpperCase(Locale.ROOT),
					sql.substring(open + 1, close)));
			outer.append(sql, done, keyword.start()).append("NULL");
			done = close + 1;
		}
		if (cursors.isEmpty()) {
			return null;
		}
		outer.append(sql.substring(done));
		final int from = from(outer.toString());
		final List<String> tables = tableAliases(outer.toString(), from);
		// the values of the row that the cursors read are added to the select list
		final StringBuilder columns = new StringBuilder();
		for (Cursor cursor : cursors) {
			for (String reference : cursor.correlate(tables)) {
				columns.append(", ").append(reference).append(" \"").append(Cursor.COLUMN).append(++count[0]).append('"');
				cursor.columns.add(Cursor.COLUMN + count[0]);
			}
		}
		if (from >= 0) {
			outer.insert(from, columns.append(' '));
		}
		final PreparedStatement stmt = session.prepareStatement(outer.toString());
		return (PreparedStatement) Proxy.newProxyInstance(CursorColumns.class.getClassLoader(),
				new Class<?>[] { OraclePreparedStatement.class }, (proxy, method, args) -> {
					final Object result = invoke(stmt, method, args);
					return result instanceof ResultSet ? rows(session, (ResultSet) result, cursors) : result;
				});
	}

	/**
	 * @return the result set giving the cursor columns' result sets
	 */
	private static ResultSet rows(Connection session, ResultSet rows, List<Cursor> cursors) {
		return (ResultSet) Proxy.newProxyInstance(CursorColumns.class.getClassLoader(),
				new Class<?>[] { OracleResultSet.class }, (proxy, method, args) -> {
					// Only getObject with the column alone opens the cursor. A call with a second
					// argument, such as a type map or class, returns the NULL that stands in the
					// cursor's place.
					if (method.getName().equals("getObject") && args.length == 1) {
						final String label = args[0] instanceof Integer
								? rows.getMetaData().getColumnLabel((Integer) args[0])
								: args[0].toString();
						for (Cursor cursor : cursors) {
							if (cursor.alias.equalsIgnoreCase(label)) {
								return cursor.open(session, rows);
							}
						}
					}
					return invoke(rows, method, args);
				});
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * @return the position of the query's top-level from, -1 when it has none
	 */
	private static int from(String sql) {
		final Matcher from = FROM.matcher(sql);
		while (from.find()) {
			if (depth(sql, from.start()) == 0 && !quoted(sql, from.start())) {
				return from.start();
			}
		}
		return -1;
	}

	/**
	 * @return the aliases (else names) of the tables in the query's top-level from clause
	 */
	private static List<String> tableAliases(String sql, int from) {
		final List<String> aliases = new ArrayList<>();
		if (from < 0) {
			return aliases;
		}
		final int start = from + 4;
		final Matcher end = END_OF_FROM.matcher(sql);
		int stop = sql.length();
		for (int at = start; end.find(at); at = end.end()) {
			if (depth(sql, end.start()) == 0 && !quoted(sql, end.start())) {
				stop = end.start();
				break;
			}
		}
		for (String table : sql.substring(start, stop).split(",")) {
			final String[] words = table.trim().split("\\s+");
			final String alias = words[words.length - 1];
			aliases.add(alias.substring(alias.lastIndexOf('.') + 1).replace("\"", ""));
		}
		return aliases;
	}

	private static int close(String sql, int open) {
		int depth = 0;
		for (int i = open; i < sql.length(); i++) {
			if (quoted(sql, i)) {
				continue;
			}
			if (sql.charAt(i) == '(') {
				depth++;
			} else if (sql.charAt(i) == ')' && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	private static int depth(String sql, int at) {
		int depth = 0;
		for (int i = 0; i < at; i++) {
			if (!quoted(sql, i)) {
				depth += sql.charAt(i) == '(' ? 1 : sql.charAt(i) == ')' ? -1 : 0;
			}
		}
		return depth;
	}

	/**
	 * @return true when the position stands inside a quoted string
	 */
	private static boolean quoted(String sql, int at) {
		boolean quoted = false;
		for (int i = 0; i < at; i++) {
			if (sql.charAt(i) == '\'') {
				quoted = !quoted;
			}
		}
		return quoted;
	}

	/**
	 * A cursor column: its alias, its subquery and the columns of the row it reads.
	 */
	private static final class Cursor {
		Cursor(String alias, String subquery) {
			this.alias = alias;
			this.subquery = subquery;
		}

		/**
		 * Puts binds in place of the references to the query's tables.
		 * 
		 * @return the references, in order
		 */
		List<String> correlate(List<String> tables) {
			final List<String> references = new ArrayList<>();
			if (tables.isEmpty()) {
				return references;
			}
			final Pattern reference = Pattern.compile("(?i)(?<![\\w.])(" + String.join("|", tables) + ")\\.(\\w+)");
			final Matcher m = reference.matcher(subquery);
			final StringBuilder sql = new StringBuilder();
			int done = 0;
			while (m.find()) {
				if (quoted(subquery, m.start())) {
					continue;
				}
				sql.append(subquery, done, m.start()).append('?');
				references.add(m.group());
				done = m.end();
			}
			subquery = sql.append(subquery.substring(done)).toString();
			return references;
		}

		ResultSet open(Connection session, ResultSet row) throws SQLException {
			final PreparedStatement stmt = session.prepareStatement(subquery);
			for (int i = 0; i < columns.size(); i++) {
				stmt.setObject(i + 1, row.getObject(columns.get(i)));
			}
			final ResultSet rs = stmt.executeQuery();
			// closing the cursor's rows closes its statement
			final InvocationHandler handler = (proxy, method, args) -> {
				if (method.getName().equals("close")) {
					stmt.close();
				}
				return invoke(rs, method, args);
			};
			return (ResultSet) Proxy.newProxyInstance(CursorColumns.class.getClassLoader(),
					new Class<?>[] { OracleResultSet.class }, handler);
		}

		/** the prefix of the labels of the row's values that the cursors read */
		static final String COLUMN = "CURSOR$";

		final String alias;
		final List<String> columns = new ArrayList<>();
		String subquery;
	}

	private static final Pattern ALIAS = Pattern.compile("(?i)\\s*(?:as\\s+)?(\"[^\"]+\"|\\w+)");
	private static final Pattern CURSOR = Pattern.compile("(?i)\\bcursor\\s*\\(");
	private static final Pattern END_OF_FROM = Pattern
			.compile("(?i)\\b(where|order|group|having|connect|start|union|minus|intersect|fetch|offset)\\b");
	private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\b");
}
