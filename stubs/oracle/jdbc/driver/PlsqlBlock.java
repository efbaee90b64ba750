package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;

/**
 * Part of the stand-in for the database maker's server: the anonymous PL/SQL blocks and row
 * triggers that the program sends (H2 runs no PL/SQL), run by a small interpreter. A block is
 * {@code [DECLARE ...] BEGIN ... [EXCEPTION WHEN ... THEN ...] END;} with the statements the
 * program's blocks use: variables with initial values, assignments, IF / ELSIF / ELSE, the
 * conditional compilation {@code $IF ... $THEN ... $END}, FOR loops over queries, SELECT ... INTO,
 * EXECUTE IMMEDIATE text [INTO ...] [USING expr, ...] [RETURNING INTO ...] (a RETURNING clause of
 * the text is dropped), NULL, SQL, nested blocks and exception handlers (NO_DATA_FOUND,
 * TOO_MANY_ROWS, OTHERS). Expressions and conditions are evaluated by H2 ({@code SELECT expr FROM
 * DUAL}) with the variables as bind values; a package constant such as
 * {@code SYS.DBMS_DB_VERSION.VERSION} is read from the package's stand-in class; {@code q'{...}'}
 * literals are read as plain ones. Binds ({@code ?}, {@code :name}) are numbered in order of
 * appearance. A trigger ({@code CREATE [OR REPLACE] TRIGGER name BEFORE INSERT ON table FOR EACH ROW
 * block}) is kept in {@code PUBLIC.PLSQL_TRIGGERS} ({@code database.sql}); it runs, with its
 * {@code :new} columns to read and set, before the row is written, for each
 * {@code INSERT INTO table (columns) VALUES (...)} that a block runs (H2 lets only its
 * administrators make triggers of its own). A stored procedure ({@code CREATE [OR REPLACE] PROCEDURE
 * [schema.]name [(arg [IN] [OUT] type, ...)] IS|AS [declarations] BEGIN ... END;}) is kept in
 * {@code PUBLIC.PLSQL_PROCEDURES} with its arguments in {@code PUBLIC.PLSQL_ARGUMENTS}; a block's
 * statement {@code [schema.]name[(arg, name => arg, ...)];} runs it, its parameters set from the
 * arguments and its OUT arguments (binds or variables) set from its parameters after. CREATE and DROP
 * of a package whose routines a class of this package runs ({@link PackageCall}) are taken without
 * running; a statement calling one of its routines runs it, a variable passed taking back what the
 * routine sets. The declarations may define functions ({@code FUNCTION name(param [IN] type, ...)
 * RETURN type IS|AS BEGIN ... RETURN expr; END;}, called in expressions); {@code LOOP ... EXIT [WHEN
 * cond]; ... END LOOP;} and {@code CASE [selector] WHEN ... THEN ... [ELSE ...] END CASE;} run, and
 * a PL/SQL table that a routine gives (index to record) is read by {@code t.FIRST}, {@code t.LAST},
 * {@code t.COUNT}, {@code t.NEXT(i)} and {@code t(i)}. A block or call that fails leaves nothing
 * behind: its work is rolled back, as the server does.
 */
public final class PlsqlBlock {

	private PlsqlBlock(Connection h2, Connection session, List<Tok> tokens) {
		this.h2 = h2;
		this.session = session;
		this.tokens = tokens;
	}

	/**
	 * @return a callable statement running the block or creating the trigger, or null when the SQL
	 *         is neither
	 */
	static OracleCallableStatement prepare(Connection h2, Connection session, String sql) {
		final String text = plainLiterals(sql.replaceAll("^(\\s*--[^\n]*\n)+", ""));
		final Matcher trigger = TRIGGER.matcher(text);
		final Matcher pkg = PACKAGE.matcher(text);
		final Matcher procedure = PROCEDURE.matcher(text);
		if (procedure.matches()) {
			return (OracleCallableStatement) Proxy.newProxyInstance(PlsqlBlock.class.getClassLoader(),
					new Class<?>[] { OracleCallableStatement.class },
					new PlsqlBlock(h2, session, null).new Handler(() -> createProcedure(h2, procedure)));
		}
		if (pkg.matches() && PackageCall.standsIn(pkg.group(1))) {
			// a package whose routines a class of the stand-in runs: its source is taken as it is
			return (OracleCallableStatement) Proxy.newProxyInstance(PlsqlBlock.class.getClassLoader(),
					new Class<?>[] { OracleCallableStatement.class }, new PlsqlBlock(h2, session, null).new Handler(() -> {
					}));
		}
		if (!trigger.matches() && !text.trim().toLowerCase(Locale.ROOT).matches("(?s)(begin|declare)\\b.*")) {
			return null;
		}
		final PlsqlBlock block = new PlsqlBlock(h2, session, trigger.matches() ? null : tokenize(text));
		return (OracleCallableStatement) Proxy.newProxyInstance(PlsqlBlock.class.getClassLoader(),
				new Class<?>[] { OracleCallableStatement.class },
				block.new Handler(trigger.matches() ? () -> createTrigger(h2, trigger) : block::run));
	}

	private static final Pattern PACKAGE = Pattern.compile(
			"(?is)\\s*(?:CREATE\\s+(?:OR\\s+REPLACE\\s+)?|DROP\\s+)PACKAGE\\s+(?:BODY\\s+)?([\\w$#.\"]+)(?:\\s.*)?");

	private static final Pattern TRIGGER = Pattern.compile("(?is)\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?TRIGGER\\s+(\\S+)\\s+"
			+ "BEFORE\\s+INSERT\\s+ON\\s+(\\S+)\\s+FOR\\s+EACH\\s+ROW\\s+(.*)");

	private static final Pattern PROCEDURE = Pattern.compile("(?is)\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?PROCEDURE\\s+"
			+ "([\\w$#.\"]+)\\s*(?:\\(([^)]*)\\))?\\s*(?:IS|AS)\\s+(.*)");

	private static final Pattern INSERT = Pattern.compile("(?is)\\s*INSERT\\s+INTO\\s+(\\S+)\\s*\\(([^)]*)\\)\\s*VALUES\\s*\\((.*)\\)\\s*");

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
		// CREATE TRIGGER is DDL: it commits, as on the maker's server
		if (!h2.getAutoCommit()) {
			h2.commit();
		}
	}

	private static void createProcedure(Connection h2, Matcher m) throws SQLException {
		final String qualified = m.group(1);
		final String owner = qualified.contains(".") ? name(qualified.substring(0, qualified.lastIndexOf('.'))) : h2.getSchema();
		final String procedure = name(qualified);
		for (String table : new String[] { "PLSQL_PROCEDURES", "PLSQL_ARGUMENTS" }) {
			try (PreparedStatement stmt = h2.prepareStatement("DELETE FROM PUBLIC." + table + " WHERE OWNER = ? AND OBJECT_NAME = ?")) {
				stmt.setString(1, owner);
				stmt.setString(2, procedure);
				stmt.execute();
			}
		}
		try (PreparedStatement stmt = h2.prepareStatement("INSERT INTO PUBLIC.PLSQL_PROCEDURES VALUES (?, ?, ?)")) {
			stmt.setString(1, owner);
			stmt.setString(2, procedure);
			stmt.setString(3, "DECLARE " + m.group(3));
			stmt.execute();
		}
		final String[] arguments = m.group(2) == null ? new String[0] : m.group(2).split(",");
		for (int position = 1; position <= arguments.length; position++) {
			// name [IN] [OUT] [NOCOPY] type [DEFAULT ...]
			final String[] words = arguments[position - 1].trim().split("\\s+");
			boolean in = false;
			boolean out = false;
			int type = 1;
			while (type < words.length - 1 && words[type].matches("(?i)IN|OUT|NOCOPY")) {
				in |= words[type].equalsIgnoreCase("IN");
				out |= words[type++].equalsIgnoreCase("OUT");
			}
			try (PreparedStatement stmt = h2.prepareStatement("INSERT INTO PUBLIC.PLSQL_ARGUMENTS VALUES (?, ?, ?, ?, ?, ?)")) {
				stmt.setString(1, owner);
				stmt.setString(2, procedure);
				stmt.setString(3, name(words[0]));
				stmt.setInt(4, position);
				stmt.setString(5, !out ? "IN" : in ? "IN/OUT" : "OUT");
				stmt.setString(6, words[type].toUpperCase(Locale.ROOT));
				stmt.execute();
			}
		}
		// CREATE PROCEDURE is DDL: it commits
		if (!h2.getAutoCommit()) {
			h2.commit();
		}
	}

	/** @return the name as the dictionary holds it: unquoted, or upper case */
	private static String name(String name) {
		final String last = name.substring(name.lastIndexOf('.') + 1);
		return last.startsWith("\"") ? last.replace("\"", "") : last.toUpperCase(Locale.ROOT);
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

	/**
	 * Runs SQL with its values; an INSERT after the triggers of its table (the row then written
	 * whole, with what the triggers set).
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
		final Map<String, Object> row = new java.util.LinkedHashMap<>();
		for (String column : names) {
			row.put(column.toUpperCase(Locale.ROOT), null);
		}
		final String[] targets = m.group(2).split(",");
		final List<Tok> exprs = tokenize(m.group(3));
		int bind = 0;
		int target = 0;
		List<Tok> expr = new ArrayList<>();
		for (int i = 0, depth = 0; i <= exprs.size(); i++) {
			Tok t = i < exprs.size() ? exprs.get(i) : new Tok(",", 0);
			depth += "(".equals(t.text) ? 1 : ")".equals(t.text) ? -1 : 0;
			if (depth == 0 && ",".equals(t.text)) {
				Object value = expr.size() == 1 && "?".equals(expr.get(0).text) ? values.get(bind++)
						: evaluate(expr, new Scope(null));
				row.put(name(targets[target++].trim()), value);
				expr = new ArrayList<>();
			} else {
				expr.add(t);
			}
		}
		for (String block : blocks) {
			final PlsqlBlock trigger = new PlsqlBlock(h2, session, tokenize(plainLiterals(block)));
			trigger.row = row;
			trigger.run();
		}
		try (PreparedStatement ps = h2.prepareStatement("INSERT INTO " + m.group(1) + " ("
				+ String.join(", ", names.stream().map(n -> '"' + n + '"').toArray(String[]::new)) + ") VALUES ("
				+ String.join(", ", java.util.Collections.nCopies(names.size(), "?")) + ")")) {
			int i = 1;
			for (Object value : row.values()) {
				ps.setObject(i++, value);
			}
			ps.execute();
		}
	}

	// ---- tokens

	private static final class Tok {
		Tok(String text, int bind) {
			this.text = text;
			this.bind = bind;
		}

		boolean is(String word) {
			return text.equalsIgnoreCase(word);
		}

		boolean isWord() {
			return Character.isLetter(text.charAt(0)) || text.charAt(0) == '_' || text.charAt(0) == '"';
		}

		final String text;
		final int bind;
	}

	private static List<Tok> tokenize(String sql) {
		List<Tok> out = new ArrayList<>();
		int binds = 0;
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (sql.startsWith("--", i)) {
				while (i < sql.length() && sql.charAt(i) != '\n') {
					i++;
				}
				continue;
			}
			if (sql.startsWith("/*", i)) {
				int end = sql.indexOf("*/", i + 2);
				i = end < 0 ? sql.length() : end + 2;
				continue;
			}
			if (c == '\'' || c == '"') {
				i++;
				while (i < sql.length()) {
					if (sql.charAt(i) == c) {
						if (i + 1 < sql.length() && sql.charAt(i + 1) == c) {
							i += 2;
							continue;
						}
						break;
					}
					i++;
				}
				i = Math.min(i + 1, sql.length());
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' && i + 1 < sql.length()
					&& Character.isLetter(sql.charAt(i + 1))) {
				i++;
				while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#".indexOf(sql.charAt(i)) >= 0
						|| sql.charAt(i) == '.' && Character.isDigit(c))) {
					i++;
				}
			} else if (c == '?') {
				out.add(new Tok("?", ++binds));
				i++;
				continue;
			} else if (c == ':' && i + 1 < sql.length() && Character.isLetter(sql.charAt(i + 1))) {
				i++;
				while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
					i++;
				}
				out.add(new Tok(sql.substring(start, i), ++binds));
				continue;
			} else {
				String two = i + 1 < sql.length() ? sql.substring(i, i + 2) : "";
				i += ":=".equals(two) || ">=".equals(two) || "<=".equals(two) || "<>".equals(two) || "!=".equals(two)
						|| "||".equals(two) || "=>".equals(two) ? 2 : 1;
			}
			out.add(new Tok(sql.substring(start, i), 0));
		}
		return out;
	}

	// ---- statements

	/** A scope of variables and loop records; blocks nest. */
	private static final class Scope {
		Scope(Scope parent) {
			this.parent = parent;
		}

		Scope find(String name) {
			for (Scope s = this; s != null; s = s.parent) {
				if (s.values.containsKey(name)) {
					return s;
				}
			}
			return null;
		}

		final Scope parent;
		final Map<String, Object> values = new HashMap<>();
		final Map<String, Map<String, Object>> records = new HashMap<>();
	}

	/** Runs the statements from pos up to one of the stop words (not consumed); skips them when !run. */
	private void statements(Scope scope, boolean run, String... stops) throws SQLException {
		while (pos < tokens.size() && !atAny(stops)) {
			statement(scope, run);
		}
	}

	private boolean atAny(String... words) {
		for (String w : words) {
			if (peek().is(w)) {
				return true;
			}
		}
		return false;
	}

	private Tok peek() {
		return pos < tokens.size() ? tokens.get(pos) : new Tok(";", 0);
	}

	private Tok next() {
		return tokens.get(pos++);
	}

	private void expect(String word) throws SQLException {
		if (!next().is(word)) {
			throw syntax(tokens.get(pos - 1).text);
		}
	}

	private void optional(String word) {
		if (peek().is(word)) {
			pos++;
		}
	}

	/** The tokens up to one of the words at parenthesis depth 0 (not consumed). */
	private List<Tok> until(String... words) {
		List<Tok> out = new ArrayList<>();
		int depth = 0;
		while (pos < tokens.size()) {
			Tok t = peek();
			if (depth == 0) {
				for (String w : words) {
					if (t.is(w)) {
						return out;
					}
				}
			}
			depth += "(".equals(t.text) ? 1 : ")".equals(t.text) ? -1 : 0;
			out.add(next());
		}
		return out;
	}

	private void block(Scope parent, boolean run) throws SQLException {
		Scope scope = new Scope(parent);
		if (peek().is("DECLARE")) {
			pos++;
			while (!peek().is("BEGIN")) {
				String name = next().text.toUpperCase(Locale.ROOT);
				if (name.equals("FUNCTION")) {
					function();
					continue;
				}
				until(":=", ";"); // the type
				Object value = null;
				if (peek().is(":=")) {
					pos++;
					List<Tok> expr = until(";");
					value = run ? evaluate(expr, scope) : null;
				}
				expect(";");
				scope.values.put(name, value);
			}
		}
		expect("BEGIN");
		int bodyStart = pos;
		SQLException failure = null;
		try {
			statements(scope, run, "EXCEPTION", "END");
		} catch (SQLException e) {
			failure = e;
		}
		if (failure != null) {
			// skip to the handlers of this block
			pos = bodyStart;
			statements(scope, false, "EXCEPTION", "END");
		}
		boolean handled = failure == null;
		if (peek().is("EXCEPTION")) {
			pos++;
			while (peek().is("WHEN")) {
				pos++;
				boolean matches = false;
				do {
					String exception = next().text;
					matches |= failure != null && matches(exception, failure);
				} while (peek().is("OR") && next() != null);
				expect("THEN");
				boolean runHandler = run && matches && !handled;
				statements(scope, runHandler, "WHEN", "END");
				handled |= runHandler;
			}
		}
		expect("END");
		if (!peek().is(";")) {
			pos++; // the block's label
		}
		expect(";");
		if (!handled) {
			throw failure;
		}
	}

	private static boolean matches(String handler, SQLException e) {
		switch (handler.toUpperCase(Locale.ROOT)) {
		case "OTHERS":
			return true;
		case "NO_DATA_FOUND":
			return e.getErrorCode() == NO_DATA;
		case "TOO_MANY_ROWS":
			return e.getErrorCode() == TOO_MANY;
		default:
			return false;
		}
	}

	private void statement(Scope scope, boolean run) throws SQLException {
		Tok t = peek();
		if (t.is("BEGIN") || t.is("DECLARE")) {
			block(scope, run);
		} else if (t.is("IF") || t.is("$IF")) {
			conditional(scope, run, t.text.startsWith("$"));
		} else if (t.is("CASE")) {
			caseStatement(scope, run);
		} else if (t.is("FOR")) {
			forLoop(scope, run);
		} else if (t.is("NULL")) {
			pos++;
			expect(";");
		} else if (t.is("RETURN") || t.is("EXIT")) {
			pos++;
			List<Tok> expr = until(";");
			expect(";");
			if (run && t.is("RETURN")) {
				throw new Return(expr.isEmpty() ? null : evaluate(expr, scope));
			}
			if (run && (expr.isEmpty() || test(expr.subList(1, expr.size()), scope))) {
				throw new Exit();
			}
		} else if (t.is("LOOP")) {
			loop(scope, run);
		} else if (t.is("EXECUTE")) {
			pos++;
			expect("IMMEDIATE");
			List<Tok> sql = until("INTO", "USING", "RETURNING", ";");
			List<Tok> into = new ArrayList<>();
			if (peek().is("INTO")) {
				pos++;
				into = until("USING", "RETURNING", ";");
			}
			List<List<Tok>> using = new ArrayList<>();
			if (peek().is("USING")) {
				pos++;
				using.add(new ArrayList<>());
				for (Tok u : until("RETURNING", ";")) {
					if (",".equals(u.text)) {
						using.add(new ArrayList<>());
					} else {
						using.get(using.size() - 1).add(u);
					}
				}
			}
			until(";"); // RETURNING INTO: the stand-in returns nothing
			expect(";");
			if (run) {
				List<Object> values = new ArrayList<>();
				for (List<Tok> expr : using) {
					values.add(evaluate(expr, scope));
				}
				executeImmediate(String.valueOf(evaluate(sql, scope)), into, values, scope);
			}
		} else if (t.is("SELECT") || t.is("WITH")) {
			List<Tok> sql = until(";");
			expect(";");
			if (run) {
				selectInto(sql, scope);
			}
		} else if (pos + 1 < tokens.size() && tokens.get(pos + 1).is(":=") || isNew(pos) && pos + 3 < tokens.size()
				&& tokens.get(pos + 3).is(":=")) {
			Tok target = next();
			if (isNew(pos - 1)) {
				pos++;
				target = new Tok(":NEW." + next().text, 0);
			}
			pos++;
			List<Tok> expr = until(";");
			expect(";");
			if (run) {
				assign(target, evaluate(expr, scope), scope);
			}
		} else {
			List<Tok> sql = until(";");
			expect(";");
			if (run && !call(sql, scope) && !routine(sql, scope)) {
				List<Object> values = new ArrayList<>();
				insert(bind(sql, scope, values), values);
			}
		}
	}

	/**
	 * Runs the statement when it calls a stored procedure: its body in a scope of its parameters,
	 * set from the arguments (by position, or {@code name => value}), then the OUT arguments set
	 * from the parameters.
	 * 
	 * @return false when the statement calls none
	 */
	private boolean call(List<Tok> sql, Scope scope) throws SQLException {
		final List<String> name = new ArrayList<>();
		int i = 0;
		while (i < sql.size() && sql.get(i).isWord() && name.size() < 2) {
			name.add(name(sql.get(i++).text));
			if (i < sql.size() && ".".equals(sql.get(i).text)) {
				i++;
			} else {
				break;
			}
		}
		if (name.isEmpty() || i < sql.size() && !("(".equals(sql.get(i).text) && ")".equals(sql.get(sql.size() - 1).text))) {
			return false;
		}
		final String owner = name.size() == 2 ? name.get(0) : h2.getSchema();
		final String procedure = name.get(name.size() - 1);
		final String block;
		try (PreparedStatement stmt = h2.prepareStatement(
				"SELECT BLOCK FROM PUBLIC.PLSQL_PROCEDURES WHERE OWNER = ? AND OBJECT_NAME = ?")) {
			stmt.setString(1, owner);
			stmt.setString(2, procedure);
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					return false;
				}
				block = rs.getString(1);
			}
		}
		// the arguments, by position and by name
		final List<List<Tok>> positional = new ArrayList<>();
		final Map<String, List<Tok>> named = new HashMap<>();
		List<Tok> argument = new ArrayList<>();
		for (int k = i + 1, depth = 0; k < sql.size(); k++) {
			final Tok t = sql.get(k);
			depth += "(".equals(t.text) ? 1 : ")".equals(t.text) ? -1 : 0;
			if (depth < 0 || depth == 0 && ",".equals(t.text)) {
				if (argument.size() > 2 && "=>".equals(argument.get(1).text)) {
					named.put(name(argument.get(0).text), argument.subList(2, argument.size()));
				} else if (!argument.isEmpty()) {
					positional.add(argument);
				}
				argument = new ArrayList<>();
			} else {
				argument.add(t);
			}
		}
		final Scope parameters = new Scope(null);
		final Map<String, Tok> outbound = new HashMap<>();
		try (PreparedStatement stmt = h2.prepareStatement(
				"SELECT ARGUMENT_NAME, IN_OUT FROM PUBLIC.PLSQL_ARGUMENTS WHERE OWNER = ? AND OBJECT_NAME = ? ORDER BY POSITION")) {
			stmt.setString(1, owner);
			stmt.setString(2, procedure);
			try (ResultSet rs = stmt.executeQuery()) {
				for (int position = 0; rs.next(); position++) {
					final String parameter = rs.getString(1);
					final List<Tok> actual = named.containsKey(parameter) ? named.get(parameter)
							: position < positional.size() ? positional.get(position) : null;
					Object value = null;
					if (actual != null && !"OUT".equals(rs.getString(2))) {
						final Tok only = actual.get(0);
						value = actual.size() > 1 ? evaluate(actual, scope)
								: only.bind > 0 ? (outs.containsKey(only.bind) ? outs.get(only.bind) : ins.get(only.bind))
										: only.isWord() && scope.find(only.text.toUpperCase(Locale.ROOT)) != null
												? scope.find(only.text.toUpperCase(Locale.ROOT)).values.get(only.text.toUpperCase(Locale.ROOT))
												: evaluate(actual, scope);
					}
					parameters.values.put(parameter, value);
					if (!"IN".equals(rs.getString(2))) {
						if (actual == null || actual.size() != 1) {
							throw new SQLException("ORA-06550: PLS-00363: expression cannot be used as an assignment target",
									"65000", 6550);
						}
						outbound.put(parameter, actual.get(0));
					}
				}
			}
		}
		final PlsqlBlock body = new PlsqlBlock(h2, session, tokenize(plainLiterals(block)));
		body.block(parameters, true);
		for (Map.Entry<String, Tok> out : outbound.entrySet()) {
			assign(out.getValue(), parameters.values.get(out.getKey()), scope);
		}
		return true;
	}

	private void conditional(Scope scope, boolean run, boolean compile) throws SQLException {
		String then = compile ? "$THEN" : "THEN";
		String elsif = compile ? "$ELSIF" : "ELSIF";
		String otherwise = compile ? "$ELSE" : "ELSE";
		String end = compile ? "$END" : "END";
		pos++;
		boolean done = false;
		while (true) {
			List<Tok> cond = until(then);
			pos++;
			boolean take = run && !done && test(cond, scope);
			statements(scope, take, elsif, otherwise, end);
			done |= take;
			if (peek().is(elsif)) {
				pos++;
				continue;
			}
			if (peek().is(otherwise)) {
				pos++;
				statements(scope, run && !done, end);
			}
			break;
		}
		expect(end);
		if (!compile) {
			expect("IF");
			expect(";");
		}
	}

	/**
	 * Runs {@code CASE [selector] WHEN value|condition THEN ... [ELSE ...] END CASE;}: the statements
	 * of the first WHEN whose value equals the selector's (or whose condition holds).
	 */
	private void caseStatement(Scope scope, boolean run) throws SQLException {
		pos++;
		List<Tok> selector = until("WHEN");
		boolean done = false;
		while (peek().is("WHEN")) {
			pos++;
			List<Tok> cond = until("THEN");
			pos++;
			if (!selector.isEmpty()) {
				List<Tok> equals = new ArrayList<>(selector);
				equals.add(0, new Tok("(", 0));
				equals.add(new Tok(") = (", 0));
				equals.addAll(cond);
				equals.add(new Tok(")", 0));
				cond = equals;
			}
			boolean take = run && !done && test(cond, scope);
			statements(scope, take, "WHEN", "ELSE", "END");
			done |= take;
		}
		if (peek().is("ELSE")) {
			pos++;
			statements(scope, run && !done, "END");
		}
		expect("END");
		expect("CASE");
		expect(";");
	}

	private void forLoop(Scope scope, boolean run) throws SQLException {
		pos++;
		String record = next().text.toUpperCase(Locale.ROOT);
		expect("IN");
		expect("(");
		List<Tok> query = until(")");
		expect(")");
		expect("LOOP");
		int body = pos;
		if (run) {
			Scope loop = new Scope(scope);
			try (PreparedStatement stmt = prepare(query, scope); ResultSet rs = stmt.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						row.put(meta.getColumnLabel(i).toUpperCase(Locale.ROOT), rs.getObject(i));
					}
					loop.records.put(record, row);
					pos = body;
					statements(loop, true, "END");
				}
			}
		}
		pos = body;
		statements(scope, false, "END");
		expect("END");
		expect("LOOP");
		expect(";");
	}

	private void selectInto(List<Tok> sql, Scope scope) throws SQLException {
		int into = -1;
		int from = -1;
		int depth = 0;
		for (int i = 0; i < sql.size(); i++) {
			String text = sql.get(i).text;
			depth += "(".equals(text) ? 1 : ")".equals(text) ? -1 : 0;
			if (depth == 0 && into < 0 && sql.get(i).is("INTO")) {
				into = i;
			} else if (depth == 0 && into >= 0 && from < 0 && sql.get(i).is("FROM")) {
				from = i;
			}
		}
		if (into < 0 || from < 0) {
			throw syntax("SELECT without INTO");
		}
		List<Tok> query = new ArrayList<>(sql.subList(0, into));
		query.addAll(sql.subList(from, sql.size()));
		try (PreparedStatement stmt = prepare(query, scope); ResultSet rs = stmt.executeQuery()) {
			fetchInto(rs, sql.subList(into + 1, from), scope);
		}
	}

	private void executeImmediate(String text, List<Tok> into, List<Object> values, Scope scope)
			throws SQLException {
		if (text.trim().toLowerCase(Locale.ROOT).matches("alter\\s+session\\s+set\\s+statistics_level\\s*=\\s*\\w+")) {
			return; // the stand-in keeps its session statistics at every level
		}
		String sql = text.replaceAll("(?is)\\s+RETURNING\\s+.*$", "");
		if (!values.isEmpty()) {
			sql = sql.replaceAll(":\\w+", "?");
		}
		if (into.isEmpty() && INSERT.matcher(sql).matches()) {
			insert(sql, values);
			return;
		}
		try (PreparedStatement stmt = session.prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++) {
				stmt.setObject(i + 1, values.get(i));
			}
			if (into.isEmpty()) {
				stmt.execute();
			} else {
				try (ResultSet rs = stmt.executeQuery()) {
					fetchInto(rs, into, scope);
				}
			}
		}
	}

	private void fetchInto(ResultSet rs, List<Tok> targets, Scope scope) throws SQLException {
		if (!rs.next()) {
			throw new SQLException("ORA-01403: no data found", "02000", NO_DATA);
		}
		List<Object> row = new ArrayList<>();
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			row.add(rs.getObject(i));
		}
		if (rs.next()) {
			throw new SQLException("ORA-01422: exact fetch returns more than requested number of rows", "21000",
					TOO_MANY);
		}
		int column = 0;
		for (Tok target : targets) {
			if (!",".equals(target.text)) {
				assign(target, row.get(column++), scope);
			}
		}
	}

	private void assign(Tok target, Object value, Scope scope) throws SQLException {
		if (row != null && target.text.toUpperCase(Locale.ROOT).startsWith(":NEW.")
				&& row.containsKey(target.text.substring(5).toUpperCase(Locale.ROOT))) {
			row.put(target.text.substring(5).toUpperCase(Locale.ROOT), value);
			return;
		}
		if (target.bind > 0) {
			outs.put(target.bind, value);
			return;
		}
		String name = target.text.toUpperCase(Locale.ROOT);
		Scope owner = scope.find(name);
		if (owner == null) {
			throw new SQLException("ORA-06550: PLS-00201: identifier '" + target.text + "' must be declared", "65000",
					6550);
		}
		owner.values.put(name, value);
	}

	// ---- expressions

	private Object evaluate(List<Tok> expr, Scope scope) throws SQLException {
		List<Tok> query = new ArrayList<>();
		query.add(new Tok("SELECT (", 0));
		query.addAll(expr);
		query.add(new Tok(") FROM DUAL", 0));
		try (PreparedStatement stmt = prepare(query, scope); ResultSet rs = stmt.executeQuery()) {
			rs.next();
			return rs.getObject(1);
		}
	}

	private boolean test(List<Tok> cond, Scope scope) throws SQLException {
		List<Tok> expr = new ArrayList<>();
		expr.add(new Tok("CASE WHEN (", 0));
		expr.addAll(cond);
		expr.add(new Tok(") THEN 1 ELSE 0 END", 0));
		return ((Number) evaluate(expr, scope)).intValue() == 1;
	}

	/**
	 * @return the statement of the SQL text with the variables, loop records' fields, package
	 *         constants and IN binds as bind values
	 */
	private PreparedStatement prepare(List<Tok> sql, Scope scope) throws SQLException {
		List<Object> values = new ArrayList<>();
		PreparedStatement stmt = h2.prepareStatement(bind(sql, scope, values));
		try {
			for (int i = 0; i < values.size(); i++) {
				stmt.setObject(i + 1, values.get(i));
			}
		} catch (SQLException e) {
			stmt.close();
			throw e;
		}
		return stmt;
	}

	/**
	 * @return the SQL text with its values added to the list
	 */
	private String bind(List<Tok> sql, Scope scope, List<Object> values) throws SQLException {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < sql.size(); i++) {
			Tok t = sql.get(i);
			boolean qualified = i > 0 && ".".equals(sql.get(i - 1).text);
			boolean dotted = i + 2 < sql.size() && ".".equals(sql.get(i + 1).text);
			String name = t.text.toUpperCase(Locale.ROOT);
			if (row != null && t.is(":new") && dotted) {
				text.append(" ?");
				values.add(row.get(sql.get(i + 2).text.toUpperCase(Locale.ROOT)));
				i += 2;
				continue;
			}
			if (t.bind > 0) {
				text.append(" ?");
				values.add(outs.containsKey(t.bind) ? outs.get(t.bind) : ins.get(t.bind));
				continue;
			}
			if (t.isWord() && !qualified) {
				Scope owner = scope.find(name);
				if (functions.containsKey(name) && i + 1 < sql.size() && "(".equals(sql.get(i + 1).text)) {
					int close = closing(sql, i + 1);
					text.append(" ?");
					values.add(function(name, arguments(sql.subList(i + 2, close)), scope));
					i = close;
					continue;
				}
				if (dotted && owner != null && owner.values.get(name) instanceof NavigableMap) {
					NavigableMap<Integer, ?> table = (NavigableMap<Integer, ?>) owner.values.get(name);
					String method = sql.get(i + 2).text.toUpperCase(Locale.ROOT);
					i += 2;
					text.append(" ?");
					if (method.equals("NEXT")) {
						int close = closing(sql, i + 1);
						values.add(table.higherKey(((Number) evaluate(sql.subList(i + 2, close), scope)).intValue()));
						i = close;
					} else {
						values.add(method.equals("COUNT") ? table.size() : table.isEmpty() ? null
								: method.equals("FIRST") ? table.firstKey() : table.lastKey());
					}
					continue;
				}
				if (dotted && recordOf(scope, name) != null) {
					text.append(" ?");
					values.add(recordOf(scope, name).get(sql.get(i + 2).text.toUpperCase(Locale.ROOT)));
					i += 2;
					continue;
				}
				int length = constantLength(sql, i);
				if (length > 0) {
					text.append(" ?");
					values.add(constant(sql, i, length));
					i += length - 1;
					continue;
				}
				if (owner != null && !dotted) {
					text.append(" ?");
					values.add(owner.values.get(name));
					continue;
				}
			}
			text.append(' ').append(t.text);
		}
		return text.toString();
	}

	private boolean isNew(int at) {
		return row != null && at + 2 < tokens.size() && tokens.get(at).is(":new") && ".".equals(tokens.get(at + 1).text);
	}

	private static Map<String, Object> recordOf(Scope scope, String name) {
		for (Scope s = scope; s != null; s = s.parent) {
			if (s.records.containsKey(name)) {
				return s.records.get(name);
			}
		}
		return null;
	}

	/**
	 * @return the tokens that {@code [schema.]pkg.name} (no parenthesis after it) spans where the
	 *         package has a stand-in class, else 0
	 */
	private static int constantLength(List<Tok> sql, int i) {
		for (int length : new int[] { 5, 3 }) {
			int end = i + length;
			if (end <= sql.size() && (end == sql.size() || !"(".equals(sql.get(end).text))) {
				boolean dots = true;
				for (int k = i + 1; k < end; k += 2) {
					dots &= ".".equals(sql.get(k).text) && sql.get(k + 1).isWord();
				}
				if (dots && packageClass(sql.get(end - 3).text) != null) {
					return length;
				}
			}
		}
		return 0;
	}

	private static Class<?> packageClass(String pkg) {
		StringBuilder name = new StringBuilder(PlsqlBlock.class.getPackageName()).append('.');
		for (String word : pkg.toLowerCase(Locale.ROOT).split("_")) {
			if (!word.isEmpty()) {
				name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		}
		try {
			return Class.forName(name.toString());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private Object constant(List<Tok> sql, int i, int length) throws SQLException {
		StringBuilder name = new StringBuilder();
		for (int k = i; k < i + length; k++) {
			name.append(sql.get(k).text);
		}
		try (OracleCallableStatement call = PackageCall.prepare(h2, session, "begin ? := " + name + "; end;")) {
			call.registerOutParameter(1, Types.OTHER);
			call.execute();
			return call.getObject(1);
		}
	}

	private static SQLException syntax(String near) {
		return new SQLException("ORA-06550: PLS-00103: the stand-in cannot run the block near: " + near, "65000", 6550);
	}

	// ---- local functions, loops and PL/SQL tables

	/**
	 * Keeps a function that the declarations define, {@code FUNCTION name[(param [IN] type, ...)]
	 * RETURN type IS|AS BEGIN ... END;}: its parameters' names and where its body begins.
	 */
	private void function() throws SQLException {
		String name = next().text.toUpperCase(Locale.ROOT);
		List<String> params = new ArrayList<>();
		if (peek().is("(")) {
			pos++;
			for (List<Tok> param : arguments(until(")"))) {
				params.add(param.get(0).text.toUpperCase(Locale.ROOT));
			}
			expect(")");
		}
		until("AS", "IS");
		pos++;
		functions.put(name, new Function(params, pos));
		int depth = 0;
		do {
			Tok t = next();
			boolean ends = tokens.get(pos - 2).is("END");
			depth += t.is("END") ? -1 : t.is("BEGIN") || !ends && (t.is("CASE") || t.is("IF") || t.is("LOOP")) ? 1 : 0;
		} while (depth > 0);
		if (!peek().is(";")) {
			pos++; // the function's name
		}
		expect(";");
	}

	/**
	 * @return what the function returns, run with its parameters set from the arguments (a record
	 *         or a PL/SQL table's element as it is)
	 */
	private Object function(String name, List<List<Tok>> arguments, Scope scope) throws SQLException {
		Function function = functions.get(name);
		Scope local = new Scope(scope);
		for (int k = 0; k < function.params.size(); k++) {
			Object value = k < arguments.size() ? value(arguments.get(k), scope) : null;
			if (value instanceof Map && !(value instanceof NavigableMap)) {
				local.records.put(function.params.get(k), (Map<String, Object>) value);
			} else {
				local.values.put(function.params.get(k), value);
			}
		}
		int at = pos;
		pos = function.body;
		try {
			block(local, true);
			throw new SQLException("ORA-06503: PL/SQL: Function returned without value", "65000", 6503);
		} catch (Return r) {
			return r.value;
		} finally {
			pos = at;
		}
	}

	/** Runs {@code LOOP ... END LOOP;} until an {@code EXIT [WHEN condition];} ends it. */
	private void loop(Scope scope, boolean run) throws SQLException {
		int start = ++pos;
		try {
			while (run) {
				pos = start;
				statements(scope, true, "END");
			}
		} catch (Exit e) {
			// the loop ends
		}
		pos = start;
		statements(scope, false, "END");
		expect("END");
		expect("LOOP");
		expect(";");
	}

	/**
	 * Runs the statement when it calls a routine of a package that a class of this package stands
	 * in for ({@link PackageCall}); a variable passed takes back the value the routine sets.
	 * 
	 * @return false when the statement calls none
	 */
	private boolean routine(List<Tok> sql, Scope scope) throws SQLException {
		int open = 0;
		while (open < sql.size() && !"(".equals(sql.get(open).text)) {
			open++;
		}
		if (open < 3 || packageClass(sql.get(open - 3).text) == null) {
			return false;
		}
		StringBuilder name = new StringBuilder();
		sql.subList(0, open).forEach(t -> name.append(t.text));
		List<List<Tok>> args = open < sql.size() ? arguments(sql.subList(open + 1, sql.size() - 1)) : new ArrayList<>();
		try (OracleCallableStatement call = PackageCall.prepare(h2, session,
				"begin " + name + "(" + String.join(", ", java.util.Collections.nCopies(args.size(), "?")) + "); end;")) {
			for (int k = 0; k < args.size(); k++) {
				call.setObject(k + 1, value(args.get(k), scope));
			}
			call.execute();
			for (int k = 0; k < args.size(); k++) {
				Tok only = args.get(k).get(0);
				if (args.get(k).size() == 1 && only.isWord() && scope.find(only.text.toUpperCase(Locale.ROOT)) != null) {
					assign(only, call.getObject(k + 1), scope);
				}
			}
		}
		return true;
	}

	/** @return an argument's value: a variable's, record's or PL/SQL table's element as it is */
	private Object value(List<Tok> arg, Scope scope) throws SQLException {
		String name = arg.get(0).text.toUpperCase(Locale.ROOT);
		Scope owner = arg.get(0).isWord() ? scope.find(name) : null;
		if (arg.size() == 1 && recordOf(scope, name) != null) {
			return recordOf(scope, name);
		}
		if (arg.size() == 1 && owner != null) {
			return owner.values.get(name);
		}
		if (owner != null && owner.values.get(name) instanceof NavigableMap && "(".equals(arg.get(1).text)) {
			return ((NavigableMap<?, ?>) owner.values.get(name))
					.get(((Number) evaluate(arg.subList(2, arg.size() - 1), scope)).intValue());
		}
		return evaluate(arg, scope);
	}

	/** @return the arguments, split at the commas outside parentheses */
	private static List<List<Tok>> arguments(List<Tok> tokens) {
		List<List<Tok>> parts = new ArrayList<>();
		int depth = 0;
		for (Tok t : tokens) {
			depth += "(".equals(t.text) ? 1 : ")".equals(t.text) ? -1 : 0;
			if (parts.isEmpty() || depth == 0 && ",".equals(t.text)) {
				parts.add(new ArrayList<>());
			}
			if (depth != 0 || !",".equals(t.text)) {
				parts.get(parts.size() - 1).add(t);
			}
		}
		return parts;
	}

	/** @return the index of the parenthesis that closes the one at open */
	private static int closing(List<Tok> sql, int open) {
		int depth = 0;
		for (int k = open; k < sql.size(); k++) {
			depth += "(".equals(sql.get(k).text) ? 1 : ")".equals(sql.get(k).text) ? -1 : 0;
			if (depth == 0) {
				return k;
			}
		}
		return sql.size() - 1;
	}

	private static final class Function {
		Function(List<String> params, int body) {
			this.params = params;
			this.body = body;
		}

		final List<String> params;
		final int body;
	}

	/** A function's RETURN, carrying its value out of the body. */
	private static final class Return extends RuntimeException {
		Return(Object value) {
			super(null, null, false, false);
			this.value = value;
		}

		final transient Object value;
		private static final long serialVersionUID = 1L;
	}

	/** An EXIT, ending the loop it stands in. */
	private static final class Exit extends RuntimeException {
		Exit() {
			super(null, null, false, false);
		}

		private static final long serialVersionUID = 1L;
	}

	private final Map<String, Function> functions = new HashMap<>();

	private void run() throws SQLException {
		pos = 0;
		outs.clear();
		try {
			block(null, true);
		} catch (SQLException e) {
			throw e.getMessage() != null && e.getMessage().startsWith("ORA-") ? e : JdbcProxy.translate(e);
		}
	}

	/**
	 * The block as a callable statement: IN binds set, OUT binds read back.
	 */
	interface Action {
		void run() throws Throwable;
	}

	/**
	 * Runs a call as the server runs a statement: when it fails, what it did is undone.
	 */
	static void atomic(Connection h2, Action action) throws Throwable {
		final boolean autoCommit = h2.getAutoCommit();
		h2.setAutoCommit(false);
		final java.sql.Savepoint start = h2.setSavepoint();
		try {
			action.run();
		} catch (Throwable e) {
			try {
				h2.rollback(start);
			} catch (SQLException committed) {
				// the call committed (DDL, COMMIT): what it did up to then stays, as on the server
			}
			throw e;
		} finally {
			h2.setAutoCommit(autoCommit);
		}
	}

	private final class Handler implements InvocationHandler {

		Handler(Action action) {
			this.action = action;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			switch (name) {
			case "execute":
				atomic(h2, action);
				return false;
			case "executeUpdate":
				atomic(h2, action);
				return 0;
			case "registerOutParameter":
			case "clearWarnings":
			case "close":
			case "setQueryTimeout":
			case "setEscapeProcessing":
				return null;
			case "clearParameters":
				ins.clear();
				return null;
			case "isClosed":
				return false;
			case "getConnection":
				return session;
			case "getUpdateCount":
				return -1;
			case "getMoreResults":
				return false;
			case "getResultSet":
			case "getWarnings":
				return null;
			case "wasNull":
				return lastNull;
			case "setNull":
				ins.put((Integer) args[0], null);
				return null;
			case "unwrap":
				return proxy;
			case "isWrapperFor":
				return ((Class<?>) args[0]).isInstance(proxy);
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "PL/SQL block (stand-in)";
			default:
				break;
			}
			if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
				ins.put((Integer) args[0], args[1]);
				return null;
			}
			if (name.startsWith("get") && args != null && args.length == 1 && args[0] instanceof Integer) {
				Object value = outs.get(args[0]);
				lastNull = value == null;
				return convert(value, method.getReturnType());
			}
			throw new SQLException("The stand-in's PL/SQL blocks do not support " + name);
		}

		private Object convert(Object value, Class<?> type) throws SQLException {
			if (type == Object.class) {
				return value;
			}
			if (type == String.class) {
				return value == null ? null : value.toString();
			}
			Number number = value == null ? 0 : value instanceof Number ? (Number) value : new BigDecimal(value.toString());
			if (type == int.class) {
				return number.intValue();
			}
			if (type == long.class) {
				return number.longValue();
			}
			if (type == BigDecimal.class) {
				return value == null ? null : new BigDecimal(number.toString());
			}
			if (type == double.class) {
				return number.doubleValue();
			}
			throw new SQLException("The stand-in's PL/SQL blocks cannot read an OUT bind as " + type.getSimpleName());
		}

		private final Action action;
		private boolean lastNull;
	}

	private static final int NO_DATA = 1403;
	private static final int TOO_MANY = 1422;

	private final Connection h2;
	private final Connection session;
	private final List<Tok> tokens;
	private final Map<Integer, Object> ins = new HashMap<>();
	private final Map<Integer, Object> outs = new HashMap<>();
	/** The row being inserted, in a trigger: its {@code :new} columns by name. */
	private Map<String, Object> row;
	private int pos;
}
