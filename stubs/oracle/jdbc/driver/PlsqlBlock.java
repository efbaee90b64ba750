package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;

/**
 * Part of the stand-in for the database maker's server: the anonymous PL/SQL blocks and row
 * triggers of the plain forms that the program sends (H2 runs no PL/SQL). A block is
 * {@code [DECLARE name type [:= expr]; ...] BEGIN statement; ... END;} whose statements are
 * {@code name := expr}, {@code :new.column := expr} (in a trigger, whose {@code :new} columns may be read), {@code SELECT ... INTO name
 * FROM ...}, {@code EXECUTE IMMEDIATE text USING expr, ... [RETURNING INTO name]} (a RETURNING
 * clause of the text is dropped), {@code NULL} or SQL; expressions are evaluated by H2 with the
 * variables bound, and {@code q'{...}'} literals are read as plain ones. A trigger
 * ({@code CREATE [OR REPLACE] TRIGGER name BEFORE INSERT ON table FOR EACH ROW block}) is kept in
 * {@code PUBLIC.PLSQL_TRIGGERS} ({@code database.sql}); it runs, before the row is written, for each
 * {@code INSERT INTO table (columns) VALUES (...)} that a block runs (H2 lets only its
 * administrators make triggers of its own). {@code ALTER TABLE t ADD [CONSTRAINT c] PRIMARY KEY (columns)}
 * first makes the columns NOT NULL, as the maker's server does.
 */
public final class PlsqlBlock {

	private static final Pattern TRIGGER = Pattern.compile("(?is)\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?TRIGGER\\s+(\\S+)\\s+"
			+ "BEFORE\\s+INSERT\\s+ON\\s+(\\S+)\\s+FOR\\s+EACH\\s+ROW\\s+(.*)");

	private static final Pattern INSERT = Pattern.compile("(?is)\\s*INSERT\\s+INTO\\s+(\\S+)\\s*\\(([^)]*)\\)\\s*VALUES\\s*\\((.*)\\)\\s*");

	private static final Pattern BLOCK = Pattern.compile("(?is)\\s*(DECLARE\\s.*|BEGIN\\s.*)\\bEND\\s*;?[\\s/]*");

	private static final Pattern PRIMARY_KEY = Pattern.compile(
			"(?is)\\s*ALTER\\s+TABLE\\s+(\\S+)\\s+ADD\\s+(?:CONSTRAINT\\s+\\S+\\s+)?PRIMARY\\s+KEY\\s*\\(([^)]*)\\)[\\s;]*");

	private final Map<String, Object> vars = new LinkedHashMap<>();

	private final Connection h2;

	private String[] columns = new String[0];

	private Object[] row;

	private PlsqlBlock(Connection h2) {
		this.h2 = h2;
	}

	/**
	 * @return A statement that runs the block or creates the trigger on execute; null when the SQL is
	 *         neither
	 */
	static OracleCallableStatement prepare(Connection h2, String sql) {
		final String text = sql.replaceAll("^(\\s*--[^\n]*\n)+", "");
		if (!TRIGGER.matcher(text).matches() && !BLOCK.matcher(text).matches()
				&& !PRIMARY_KEY.matcher(text).matches()) {
			return null;
		}
		final InvocationHandler handler = (proxy, method, args) -> {
			final String name = method.getName();
			if (name.startsWith("execute")) {
				final Matcher m = TRIGGER.matcher(text);
				final Matcher pk = PRIMARY_KEY.matcher(text);
				if (m.matches()) {
					createTrigger(h2, m);
				} else if (pk.matches()) {
					try (Statement stmt = h2.createStatement()) {
						for (String column : pk.group(2).split(",")) {
							stmt.execute("ALTER TABLE " + pk.group(1) + " ALTER COLUMN " + column.trim() + " SET NOT NULL");
						}
						stmt.execute(text.trim().replaceAll(";$", ""));
					}
				} else {
					new PlsqlBlock(h2).run(text);
				}
				return method.getReturnType() == boolean.class ? (Object) false : (Object) 0;
			}
			if (name.equals("getUpdateCount")) {
				return -1;
			}
			if (name.equals("unwrap")) {
				return proxy;
			}
			final Class<?> type = method.getReturnType();
			return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? 0L : null;
		};
		return (OracleCallableStatement) Proxy.newProxyInstance(PlsqlBlock.class.getClassLoader(),
				new Class<?>[] { OracleCallableStatement.class }, handler);
	}

	private static void createTrigger(Connection h2, Matcher m) throws SQLException {
		final String schema = h2.getSchema();
		try (PreparedStatement stmt = h2.prepareStatement(
				"DELETE FROM PUBLIC.PLSQL_TRIGGERS WHERE OWNER = ? AND TRIGGER_NAME = ?")) {
			stmt.setString(1, schema);
			stmt.setString(2, name(m.group(1)));
			stmt.execute();
		}
		try (PreparedStatement stmt = h2.prepareStatement("INSERT INTO PUBLIC.PLSQL_TRIGGERS VALUES (?, ?, ?, ?)")) {
			stmt.setString(1, schema);
			stmt.setString(2, name(m.group(1)));
			stmt.setString(3, name(m.group(2)));
			stmt.setString(4, m.group(3));
			stmt.execute();
		}
	}

	/** @return the name as the dictionary holds it: unquoted, or upper case */
	private static String name(String name) {
		final String last = name.substring(name.lastIndexOf('.') + 1);
		return last.startsWith("\"") ? last.replace("\"", "") : last.toUpperCase(Locale.ROOT);
	}

	/**
	 * Runs an INSERT with its values, after the triggers of its table (the row then written whole).
	 */
	private void insert(String sql, List<Object> values) throws SQLException {
		final Matcher m = INSERT.matcher(sql);
		final List<String> blocks = new ArrayList<>();
		if (m.matches()) {
			try (PreparedStatement stmt = h2.prepareStatement(
					"SELECT BLOCK FROM PUBLIC.PLSQL_TRIGGERS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY TRIGGER_NAME")) {
				stmt.setString(1, h2.getSchema());
				stmt.setString(2, name(m.group(1)));
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						blocks.add(rs.getString(1));
					}
				}
			}
		}
		if (blocks.isEmpty()) {
			try (PreparedStatement ps = h2.prepareStatement(sql)) {
				for (int i = 0; i < values.size(); i++) {
					ps.setObject(i + 1, values.get(i));
				}
				ps.execute();
			}
			return;
		}
		final List<String> names = new ArrayList<>();
		try (PreparedStatement ps = h2.prepareStatement("SELECT * FROM " + m.group(1) + " WHERE 1 = 0");
				ResultSet rs = ps.executeQuery()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				names.add(rs.getMetaData().getColumnName(i));
			}
		}
		final PlsqlBlock trigger = new PlsqlBlock(h2);
		trigger.columns = names.toArray(new String[0]);
		trigger.row = new Object[names.size()];
		final String[] targets = m.group(2).split(",");
		final List<String> exprs = split(m.group(3), ',');
		int bind = 0;
		for (int i = 0; i < targets.length; i++) {
			final String expr = exprs.get(i).trim();
			final Object value = expr.equals("?") ? values.get(bind++) : trigger.eval(expr);
			trigger.row[trigger.column(name(targets[i].trim()))] = value;
		}
		for (String block : blocks) {
			trigger.vars.clear();
			trigger.run(block);
		}
		try (PreparedStatement ps = h2.prepareStatement("INSERT INTO " + m.group(1) + " ("
				+ String.join(", ", names.stream().map(n -> '"' + n + '"').toArray(String[]::new)) + ") VALUES ("
				+ String.join(", ", java.util.Collections.nCopies(names.size(), "?")) + ")")) {
			for (int i = 0; i < names.size(); i++) {
				ps.setObject(i + 1, trigger.row[i]);
			}
			ps.execute();
		}
	}

	/** Runs the block's text. */
	private void run(String text) throws SQLException {
		final String source = plainLiterals(text.trim().replaceAll("[\\s/;]+$", ""));
		final int begin = keyword(source, "BEGIN");
		if (begin < 0 || !source.toUpperCase(Locale.ROOT).endsWith("END")) {
			throw new SQLException("ORA-06550: PLS-00103: the stand-in runs only plain blocks", "65000", 6550);
		}
		final String head = source.substring(0, begin).trim();
		if (head.toUpperCase(Locale.ROOT).startsWith("DECLARE")) {
			for (String decl : split(head.substring(7), ';')) {
				final String[] parts = decl.trim().split("\\s+", 2);
				if (parts[0].isEmpty()) {
					continue;
				}
				final int assign = decl.indexOf(":=");
				vars.put(parts[0].toUpperCase(Locale.ROOT), assign < 0 ? null : eval(decl.substring(assign + 2)));
			}
		}
		for (String stmt : split(source.substring(begin + 5, source.length() - 3), ';')) {
			statement(stmt.trim());
		}
	}

	private void statement(String stmt) throws SQLException {
		final String upper = stmt.toUpperCase(Locale.ROOT);
		if (stmt.isEmpty() || upper.equals("NULL")) {
			return;
		}
		final Matcher assign = Pattern.compile("(?s)(:?[\\w.$#]+)\\s*:=(.*)").matcher(stmt);
		if (assign.matches()) {
			set(assign.group(1), eval(assign.group(2)));
			return;
		}
		final Matcher exec = Pattern.compile("(?is)EXECUTE\\s+IMMEDIATE\\s+(.+?)(?:\\s+USING\\s+(.+?))?"
				+ "(?:\\s+RETURNING\\s+INTO\\s+.+)?").matcher(stmt);
		if (exec.matches()) {
			final String sql = String.valueOf(eval(exec.group(1))).replaceAll("(?is)\\s+RETURNING\\s+.*$", "");
			final List<Object> values = new ArrayList<>();
			if (exec.group(2) != null) {
				for (String expr : exec.group(2).split(",")) {
					values.add(eval(expr));
				}
			}
			insert(sql.replaceAll(":\\w+", "?"), values);
			return;
		}
		final Matcher into = Pattern.compile("(?is)(SELECT\\s.+?)\\s+INTO\\s+(.+?)\\s+(FROM\\s.+)").matcher(stmt);
		final List<Object> binds = new ArrayList<>();
		if (into.matches()) {
			try (PreparedStatement ps = h2.prepareStatement(bind(into.group(1) + " " + into.group(3), binds))) {
				try (ResultSet rs = query(ps, binds)) {
					if (!rs.next()) {
						throw new SQLException("ORA-01403: no data found", "02000", 1403);
					}
					final String[] targets = into.group(2).split(",");
					for (int i = 0; i < targets.length; i++) {
						set(targets[i].trim(), rs.getObject(i + 1));
					}
				}
			}
			return;
		}
		insert(bind(stmt, binds), binds);
	}

	private Object eval(String expr) throws SQLException {
		final List<Object> binds = new ArrayList<>();
		try (PreparedStatement ps = h2.prepareStatement("SELECT " + bind(expr.trim(), binds) + " FROM DUAL");
				ResultSet rs = query(ps, binds)) {
			rs.next();
			return rs.getObject(1);
		}
	}

	private static ResultSet query(PreparedStatement ps, List<Object> binds) throws SQLException {
		for (int i = 0; i < binds.size(); i++) {
			ps.setObject(i + 1, binds.get(i));
		}
		return ps.executeQuery();
	}

	/** @return the SQL with each variable and :new column outside quotes made a bind, in order */
	private String bind(String sql, List<Object> binds) {
		final StringBuilder out = new StringBuilder();
		final Matcher m = Pattern.compile("'(?:[^']|'')*'|:new\\.\\w+|[A-Za-z][\\w$#]*", Pattern.CASE_INSENSITIVE)
				.matcher(sql);
		int last = 0;
		while (m.find()) {
			final String token = m.group();
			final String key = token.toUpperCase(Locale.ROOT);
			final boolean prior = m.start() > 0 && sql.charAt(m.start() - 1) == '.';
			if (key.startsWith(":NEW.")) {
				out.append(sql, last, m.start()).append('?');
				binds.add(column(key.substring(5)) < 0 ? null : row[column(key.substring(5))]);
				last = m.end();
			} else if (!prior && vars.containsKey(key)) {
				out.append(sql, last, m.start()).append('?');
				binds.add(vars.get(key));
				last = m.end();
			}
		}
		return out.append(sql.substring(last)).toString();
	}

	private void set(String target, Object value) throws SQLException {
		final String key = target.toUpperCase(Locale.ROOT);
		if (key.startsWith(":NEW.") && column(key.substring(5)) >= 0) {
			row[column(key.substring(5))] = value;
		} else if (vars.containsKey(key)) {
			vars.put(key, value);
		} else {
			throw new SQLException("ORA-06550: PLS-00201: identifier '" + target + "' must be declared", "65000", 6550);
		}
	}

	private int column(String name) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** @return the text with q'x...x' literals written as plain literals */
	private static String plainLiterals(String text) {
		final StringBuilder out = new StringBuilder();
		final Matcher m = Pattern.compile("(?s)'(?:[^']|'')*'|[qQ]'([\\[{(<])(.*?)([\\]})>])'").matcher(text);
		int last = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				out.append(text, last, m.start()).append('\'').append(m.group(2).replace("'", "''")).append('\'');
				last = m.end();
			}
		}
		return out.append(text.substring(last)).toString();
	}

	/** @return the index of the keyword as a word outside quotes, -1 when absent */
	private static int keyword(String text, String word) {
		final Matcher m = Pattern.compile("'(?:[^']|'')*'|\\b" + word + "\\b", Pattern.CASE_INSENSITIVE).matcher(text);
		while (m.find()) {
			if (!m.group().startsWith("'")) {
				return m.start();
			}
		}
		return -1;
	}

	/** @return the parts of the text, split at the separator outside quotes and parentheses */
	private static List<String> split(String text, char separator) {
		final List<String> parts = new ArrayList<>();
		boolean quoted = false;
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && (c == '(' || c == ')')) {
				depth += c == '(' ? 1 : -1;
			} else if (c == separator && !quoted && depth == 0) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}
}
