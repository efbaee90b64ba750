package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry.Entry;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtResultType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtType;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.newscriptrunner.commands.SetPause;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.query.Bind;

/**
 * Runs the statements of a script, one at a time, over a JDBC connection: each statement goes to
 * the registered {@link CommandListener}s first (see {@link CommandRegistry}); when none handles
 * it, SQL and PL/SQL run on the connection and the engine's own commands (PROMPT, DEFINE, SET,
 * EXIT, WHENEVER SQLERROR, EXECUTE) run here. Results (query rows as text, update counts,
 * errors) are written to the context's output.
 */
public class ScriptRunner {

	/** Property: the name of the result formatter that SET SQLFORMAT chose. */
	public static final String SQL_FORMAT = "sql.format"; //$NON-NLS-1$

	private static final Logger LOGGER = Logger.getLogger(ScriptRunner.class.getName());

	private static final Pattern DDL_OBJECT = Pattern.compile(
			"(create|alter|drop|truncate)\\s+(?:or\\s+replace\\s+)?(?:(?:global\\s+temporary|private\\s+temporary|unique|bitmap|public|force|noforce|editionable|noneditionable|materialized)\\s+)*"
					+ "(\\w+(?:\\s+body)?)\\s+(?:if\\s+(?:not\\s+)?exists\\s+)?(\"[^\"]+\"|[\\w$#.]+).*", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern IGNORED_SET = Pattern.compile(
			"lin(?:e|es|esi|esiz|esize)?|hea(?:d|di|din|ding)?|term(?:o|ou|out)?|trims(?:p|po|poo|pool)?"
					+ "|trim(?:o|ou|out)?|serverout(?:put)?|timi(?:n|ng)?|long|sqlbl(?:a|an|ank|ankl|ankli|anklin|ankline|anklines)?"
					+ "|tab|wra(?:p)?|colsep|numw(?:i|id|idt|idth)?|null|echo|sqlp(?:r|ro|rom|romp|rompt)?|arraysize|newp(?:a|ag|age)?"
					+ "|und(?:e|er|erl|erli|erlin|erline)?|time|recsep"); //$NON-NLS-1$

	private static final String ERROR_FLAG = "script.runner.autocommit.errorFlag"; //$NON-NLS-1$

	private final Connection conn;
	private final ScriptRunnerContext ctx;

	/**
	 * @param conn the connection the statements run on (unless the context names another)
	 * @param out the output, used when the context has none yet
	 * @param ctx the context of the run
	 */
	public ScriptRunner(Connection conn, BufferedOutputStream out, ScriptRunnerContext ctx) {
		this.conn = conn;
		this.ctx = ctx;
		// The context's own output and connections take precedence; the arguments only fill what
		// is missing.
		if (ctx.getOutputStream() == null && out != null) {
			ctx.setOutputStreamWrapper(out);
		}
		if (ctx.getCurrentConnection() == null) {
			ctx.setCurrentConnection(conn);
		}
		if (ctx.getBaseConnection() == null) {
			ctx.setBaseConnection(conn);
		}
	}

	public ScriptRunnerContext getScriptRunnerContext() {
		return ctx;
	}

	/**
	 * Runs one statement. A SQL error does not throw: its report is written to the output and the
	 * context's error properties are set.
	 */
	public void run(ISQLCommand cmd) {
		// The previous context is restored in the finally block, so a run nested inside a listener
		// leaves the outer one in place.
		ScriptRunnerContext previous = ScriptRunnerContext.getCurrentContext();
		ScriptRunnerContext.setCurrentContext(ctx);
		try {
			runStatement(cmd);
		} finally {
			ScriptRunnerContext.setCurrentContext(previous);
			try {
				if (ctx.getOutputStream() != null) {
					ctx.getOutputStream().flush();
				}
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	private Connection connection() {
		// This is read on every call because a listener may change the context's connection during
		// a statement; endEvent then gets the new one.
		return ctx.getCurrentConnection() != null ? ctx.getCurrentConnection() : conn;
	}

	private void runStatement(ISQLCommand cmd) {
		// The flags describe this statement only; ScriptExecutor gathers them across the script.
		ctx.putProperty(ScriptRunnerContext.ERROR, Boolean.FALSE);
		ctx.setDMLResult(null);
		if (!cmd.isExecutable()) {
			return;
		}
		// A refused statement is reported before substitution and before any listener sees it.
		if (refused(cmd, cmd.getRestrictedLevel())) {
			return;
		}
		if (ctx.isSubstitutionOn()) {
			try {
				new Substitution(ctx).replaceSubstitution(cmd);
			} catch (Substitution.SubstitutionException e) {
				error(cmd, e.getMessage(), null);
				return;
			}
		}
		Connection current = connection();
		// Listeners are collected once, so beginEvent and endEvent go to the same set even if a
		// listener changes the registry.
		List<Entry> seeing = new ArrayList<>();
		for (Entry entry : CommandRegistry.getListeners(current, ctx)) {
			if (entry.registration.sees(cmd)) {
				seeing.add(entry);
			}
		}
		for (Entry entry : seeing) {
			entry.listener.beginEvent(current, ctx, cmd);
		}
		try {
			boolean handled = false;
			for (Entry entry : seeing) {
				// The first listener that handles the statement wins. The rest are not asked, but
				// still get begin and end events.
				if (handled || !entry.registration.handles(cmd)) {
					continue;
				}
				Restricted restricted = entry.listener.getClass().getAnnotation(Restricted.class);
				// A listener whose level is refused never runs. If it is tied to this statement,
				// the statement is refused here, so it is neither passed on nor run on the
				// database.
				if (restricted != null && restricted.level().refusedAt(ctx.getRestrictedLevel())) {
					// a listener that checks every statement itself is just left out, but for its command word
					String word = entry.listener.getCommand();
					handled = (entry.registration.subType != null || word != null && entry.listener.matches(word, cmd.getSql()))
							&& refused(cmd, restricted.level());
					continue;
				}
				handled = entry.listener.handleEvent(current, ctx, cmd);
			}
			if (!handled) {
				execute(connection(), cmd);
			}
		} catch (RuntimeException e) {
			LOGGER.log(Level.FINE, e.getMessage(), e);
			error(cmd, String.valueOf(e.getMessage()), null);
		} finally {
			for (Entry entry : seeing) {
				entry.listener.endEvent(connection(), ctx, cmd);
			}
		}
	}

	/** Refuses a statement of the level when the runner's level does not allow it. */
	private boolean refused(ISQLCommand cmd, Restricted.Level level) {
		if (level == null || !level.refusedAt(ctx.getRestrictedLevel())) {
			return false;
		}
		String[] words = cmd.getSql().split("\\s+", 3); //$NON-NLS-1$
		// The message names two words for SET AUTOCOMMIT and SET TNS, such as "SET AUTOCOMMIT",
		// and the first word otherwise, such as "HOST".
		String name = (cmd.getStmtSubType() == StmtSubType.G_S_SET_AUTOCOMMIT || cmd.getStmtSubType() == StmtSubType.G_S_SET_TNS) && words.length > 1
				? words[0] + " " + words[1] : firstWord(cmd.getSql()); //$NON-NLS-1$
		error(cmd, ScriptRunnerDbArb.format("RESTRICTED", name.toUpperCase(Locale.ROOT)), null); //$NON-NLS-1$
		// Only this level ends the whole script; lower levels refuse just the statement.
		if (level == Restricted.Level.R4_ABORT_SCRIPT) {
			ctx.setExited(true);
		}
		return true;
	}

	private void execute(Connection conn, ISQLCommand cmd) {
		if (cmd.getStmtType() == StmtType.G_C_SQLPLUS) {
			command(conn, cmd);
		} else if (conn == null) {
			error(cmd, ScriptRunnerDbArb.getString("NOT_CONNECTED"), null); //$NON-NLS-1$
		} else {
			database(conn, cmd, cmd.getModifiedSQL());
		}
	}

	/** The engine's own commands. */
	private void command(Connection conn, ISQLCommand cmd) {
		String text = cmd.getModifiedSQL().trim();
		String[] words = text.split("\\s+", 3); //$NON-NLS-1$
		// The rest of the text follows the command word, trimmed; it is empty for a command alone.
		String rest = text.length() > words[0].length() ? text.substring(words[0].length()).trim() : ""; //$NON-NLS-1$
		switch (cmd.getStmtSubType()) {
		case G_S_PROMPT:
			ctx.write(rest + "\n"); //$NON-NLS-1$
			break;
		case G_S_DEFINE:
			define(rest);
			break;
		case G_S_UNDEFINE:
			// Names are upper-cased to match the keys that define() stores.
			for (String name : rest.split("\\s+")) { //$NON-NLS-1$
				ctx.getMap().remove(name.toUpperCase(Locale.ROOT));
			}
			break;
		case G_S_EXIT:
			ctx.setExited(true);
			break;
		case G_S_WHENEVER:
			if (words.length > 2 && words[1].equalsIgnoreCase("sqlerror")) { //$NON-NLS-1$
				// Any action starting with "exit" sets a non-zero value, so error() ends the run;
				// any other action, such as CONTINUE, sets 0.
				ctx.setSqlError(words[2].toLowerCase(Locale.ROOT).startsWith("exit") ? 4 : 0); //$NON-NLS-1$
			}
			break;
		case G_S_SET:
			set(cmd, words);
			break;
		case G_S_EXECUTE:
			if (conn == null) {
				error(cmd, ScriptRunnerDbArb.getString("NOT_CONNECTED"), null); //$NON-NLS-1$
			} else {
				// "exec p(1)" runs as "BEGIN p(1); END;". A ';' already present is not doubled.
				database(conn, cmd, "BEGIN " + rest + (rest.endsWith(";") ? "" : ";") + " END;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			break;
		default:
			// G_S_OTHER and the other parsed sub types without a case here only report that they
			// are unsupported.
			ctx.write(ScriptRunnerDbArb.format("UNSUPPORTED", words[0]) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void define(String rest) {
		int eq = rest.indexOf('=');
		// An '=' at index 0 has no name before it, so that text is looked up as a variable name
		// instead.
		if (eq > 0) {
			String value = rest.substring(eq + 1).trim();
			// Quotes are removed only when both ends match and at least two characters remain: "'a
			// b'" gives a b.
			if (value.length() > 1 && (value.startsWith("'") && value.endsWith("'") //$NON-NLS-1$ //$NON-NLS-2$
					|| value.startsWith("\"") && value.endsWith("\""))) { //$NON-NLS-1$ //$NON-NLS-2$
				value = value.substring(1, value.length() - 1);
			}
			ctx.getMap().put(rest.substring(0, eq).trim().toUpperCase(Locale.ROOT), value);
		} else if (rest.isEmpty()) {
			for (Map.Entry<String, String> var : ctx.getMap().entrySet()) {
				ctx.write("DEFINE " + var.getKey() + " = \"" + var.getValue() + "\" (CHAR)\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} else {
			String name = rest.toUpperCase(Locale.ROOT);
			String value = ctx.getMap().get(name);
			ctx.write((value == null ? ScriptRunnerDbArb.format("DEFINE_UNDEFINED", name) //$NON-NLS-1$
					: "DEFINE " + name + " = \"" + value + "\" (CHAR)") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	private void set(ISQLCommand cmd, String[] words) {
		String option = words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : ""; //$NON-NLS-1$
		// The value is lower-cased for comparison; SQLFORMAT and PAUSE read the original case from
		// words[2].
		String value = words.length > 2 ? words[2].trim().toLowerCase(Locale.ROOT) : ""; //$NON-NLS-1$
		boolean off = value.equals("off"); //$NON-NLS-1$
		if (option.matches("def(?:i|in|ine)?|scan?")) { //$NON-NLS-1$
			ctx.setSubstitutionOn(!off);
		} else if (option.matches("ver(?:i|if|ify)?")) { //$NON-NLS-1$
			ctx.setVerify(!off);
		} else if (option.matches("feed(?:b|ba|bac|back)?")) { //$NON-NLS-1$
			// OFF gives 0 and ONLY gives -2; any other value, even a number, gives 1. Success and
			// row-count messages print only when the value is above 0.
			ctx.setFeedback(off ? 0 : value.equals("only") ? -2 : 1); //$NON-NLS-1$
		} else if (option.equals("sqlformat")) { //$NON-NLS-1$
			// SET SQLFORMAT name: query results in that form; DEFAULT (or none): the engine's columns
			String name = words.length > 2 ? words[2].trim().split("\\s+")[0] : ""; //$NON-NLS-1$
			if (name.isEmpty() || name.equalsIgnoreCase("default")) { //$NON-NLS-1$
				ctx.putProperty(SQL_FORMAT, null);
			} else if (FormatRegistry.getFormatter(name) == null) {
				error(cmd, ScriptRunnerDbArb.format("UNKNOWN_FORMAT", name), null); //$NON-NLS-1$
			} else {
				ctx.putProperty(SQL_FORMAT, name);
				ctx.putProperty("sql.format.full", cmd.getSql().trim().split("\\s+")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (option.matches("pages(?:i|iz|ize)?")) { //$NON-NLS-1$
			// A value that is not all digits is ignored without an error.
			if (value.matches("\\d+")) { //$NON-NLS-1$
				ctx.putProperty("script.runner.setpagesize", Integer.valueOf(value)); //$NON-NLS-1$
			}
		} else if (option.matches("pau(?:s|se)?")) { //$NON-NLS-1$
			// SET PAUSE ON|OFF|text: the text shown before each page (SetPause)
			ctx.putProperty(SetPause.PAUSE, off ? null : value.isEmpty() || value.equals("on") ? "" : words[2].trim()); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (option.matches("showm(?:o|od|ode)?")) { //$NON-NLS-1$
			ctx.putProperty("script.runner.showmode", !off); //$NON-NLS-1$
		} else if (!IGNORED_SET.matcher(option).matches()) {
			error(cmd, ScriptRunnerDbArb.format("UNKNOWN_SET", option), null); //$NON-NLS-1$
		}
	}

	/** Runs SQL or PL/SQL on the connection and writes its result. */
	private void database(Connection conn, ISQLCommand cmd, String sql) {
		List<String> batch = cmd.getBatchStatements();
		try {
			// Batch statements run as one JDBC batch. Their counts become the DML result, and no
			// feedback message is written.
			if (batch != null && !batch.isEmpty()) {
				try (Statement stmt = conn.createStatement()) {
					for (String each : batch) {
						stmt.addBatch(each);
					}
					ctx.setDMLResult(stmt.executeBatch());
				}
				return;
			}
			List<String> names = new ArrayList<>();
			// CREATE text goes to the database as written, so a ":name" in it (as in a trigger
			// body) is never turned into '?'.
			String jdbcSql = cmd.getStmtSubType() == StmtSubType.G_S_CREATE ? sql : binds(sql, names);
			Map<String, List<DataValue>> batchValues = ctx.getBatchVarMap();
			// The run is a batch only when the first bind name has batch values; the row count
			// comes from that list.
			boolean batched = !names.isEmpty() && batchValues != null && batchValues.containsKey(names.get(0));
			// PL/SQL, JDBC escapes and EXECUTE go through prepareCall and only report success; no
			// result set is read.
			if (cmd.getStmtType() == StmtType.G_C_PLSQL || cmd.getStmtType() == StmtType.G_C_JDBC
					|| cmd.getStmtSubType() == StmtSubType.G_S_EXECUTE) {
				try (CallableStatement stmt = conn.prepareCall(jdbcSql)) {
					bind(stmt, names, -1);
					stmt.execute();
				}
				done(cmd, sql, null);
			} else if (batched) {
				try (PreparedStatement stmt = conn.prepareStatement(jdbcSql)) {
					int rows = batchValues.get(names.get(0)).size();
					for (int row = 0; row < rows; row++) {
						bind(stmt, names, row);
						stmt.addBatch();
					}
					ctx.setDMLResult(stmt.executeBatch());
				}
			} else {
				try (PreparedStatement stmt = conn.prepareStatement(jdbcSql)) {
					bind(stmt, names, -1);
					if (stmt.execute()) {
						try (ResultSet rs = stmt.getResultSet()) {
							rows(rs, sql);
						}
					} else {
						int count = stmt.getUpdateCount();
						// Only DML statements set the DML result; a DDL update count is just
						// passed to done().
						if (cmd.getResultsType() == StmtResultType.G_R_DML) {
							ctx.setDMLResult(new int[] { count });
						}
						done(cmd, sql, count);
					}
				}
			}
		} catch (SQLException e) {
			// A SQL error keeps its vendor code, so the report includes the statement and its
			// start line.
			error(cmd, e.getMessage(), e.getErrorCode());
		}
	}

	/**
	 * @return the SQL with each {@code :name} that names a bind variable of the context made a
	 *         '?' (outside quotes and comments); the names, in order, are added to the list
	 */
	private String binds(String sql, List<String> names) {
		Map<String, Bind> vars = ctx.getVarMap();
		Map<String, List<DataValue>> batch = ctx.getBatchVarMap();
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			int end = i + 1;
			if (c == '\'' || c == '"') {
				// An unclosed quote runs to the end, so a ':' after it is never bound.
				end = sql.indexOf(c, i + 1) < 0 ? sql.length() : sql.indexOf(c, i + 1) + 1;
			} else if (sql.startsWith("--", i)) { //$NON-NLS-1$
				end = sql.indexOf('\n', i) < 0 ? sql.length() : sql.indexOf('\n', i);
			} else if (sql.startsWith("/*", i)) { //$NON-NLS-1$
				end = sql.indexOf("*/", i + 2) < 0 ? sql.length() : sql.indexOf("*/", i + 2) + 2; //$NON-NLS-1$ //$NON-NLS-2$
			} else if (c == ':' && (i == 0 || sql.charAt(i - 1) != ':')) {
				Matcher m = Pattern.compile("[A-Za-z0-9_$#]+").matcher(sql).region(i + 1, sql.length()); //$NON-NLS-1$
				if (m.lookingAt()) {
					String name = m.group();
					String upper = name.toUpperCase(Locale.ROOT);
					// Names are looked up in the variable map (upper case), then in the batch map
					// as written, then in the batch map in upper case. An unknown ":name" stays in
					// the SQL.
					String key = vars != null && vars.containsKey(upper) ? upper
							: batch != null && batch.containsKey(name) ? name
									: batch != null && batch.containsKey(upper) ? upper : null;
					if (key != null) {
						names.add(key);
						out.append('?');
						i = m.end();
						continue;
					}
				}
			}
			out.append(sql, i, end);
			i = end;
		}
		return out.toString();
	}

	/** Binds the named variables; row >= 0 takes that entry of the batch values. */
	private void bind(PreparedStatement stmt, List<String> names, int row) throws SQLException {
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			Object value;
			// The batch values are used when a row is given or the name is not a variable; with
			// row -1, entry 0 is used.
			if (row >= 0 || ctx.getVarMap() == null || !ctx.getVarMap().containsKey(name)) {
				List<DataValue> values = ctx.getBatchVarMap().get(name);
				DataValue dv = values.get(Math.max(row, 0));
				value = dv == null ? null : dv.getTypedValue(ValueType.JDBC);
			} else {
				Bind bind = ctx.getVarMap().get(name);
				// A bind with no type but with a data value binds its typed JDBC value; otherwise
				// its plain value is bound.
				value = bind.getType() == null && bind.getDataValue() != null
						? bind.getDataValue().getTypedValue(ValueType.JDBC)
						: bind.getValue();
			}
			stmt.setObject(i + 1, value);
		}
	}

	/** Writes the rows of a query as text: a header, a line of dashes, a row a line. */
	private void rows(ResultSet rs, String sql) throws SQLException {
		Object format = ctx.getProperty(SQL_FORMAT);
		// A format name with no formatter falls back to the column layout.
		ResultsFormatter formatter = format == null ? null : FormatRegistry.getFormatter(format.toString());
		if (formatter != null) {
			try {
				formatter.format(ctx, connection(), rs, sql, ctx.getOutputStream());
				ctx.write("\n"); //$NON-NLS-1$
			} catch (IOException e) {
				// A formatter I/O failure is wrapped so database() reports it like a SQL error.
				throw new SQLException(e.getMessage(), e);
			}
			return;
		}
		ResultSetMetaData md = rs.getMetaData();
		int columns = md.getColumnCount();
		List<String[]> rows = new ArrayList<>();
		// Each width is the longest of the label and the values; a null is shown as empty.
		int[] widths = new int[columns];
		String[] header = new String[columns];
		for (int c = 0; c < columns; c++) {
			header[c] = md.getColumnLabel(c + 1);
			widths[c] = header[c].length();
		}
		while (rs.next()) {
			String[] row = new String[columns];
			for (int c = 0; c < columns; c++) {
				row[c] = rs.getString(c + 1);
				if (row[c] == null) {
					row[c] = ""; //$NON-NLS-1$
				}
				widths[c] = Math.max(widths[c], row[c].length());
			}
			rows.add(row);
		}
		// With no rows, only the message is written, with no header.
		if (rows.isEmpty()) {
			ctx.write("\n" + ScriptRunnerDbArb.getString("NO_ROWS_SELECTED") + "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		StringBuilder text = new StringBuilder("\n"); //$NON-NLS-1$
		line(text, header, widths);
		String[] dashes = new String[columns];
		for (int c = 0; c < columns; c++) {
			dashes[c] = "-".repeat(widths[c]); //$NON-NLS-1$
		}
		line(text, dashes, widths);
		for (String[] row : rows) {
			line(text, row, widths);
		}
		if (ctx.getFeedback() > 0) {
			text.append('\n').append(ScriptRunnerDbArb.format("ROWS_SELECTED", rows.size())).append('\n'); //$NON-NLS-1$
		}
		ctx.write(text.append('\n').toString());
	}

	private static void line(StringBuilder text, String[] values, int[] widths) {
		StringBuilder line = new StringBuilder();
		for (int c = 0; c < values.length; c++) {
			line.append(c == 0 ? "" : " ").append(values[c]).append(" ".repeat(widths[c] - values[c].length())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Trailing spaces are cut, so the last column is never padded.
		text.append(line.toString().replaceAll("\\s+$", "")).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Writes the message of a statement that succeeded (count: the rows it changed, if any). */
	private void done(ISQLCommand cmd, String sql, Integer count) {
		// FEEDBACK OFF (0) and ONLY (-2) both suppress the message.
		if (ctx.getFeedback() <= 0) {
			return;
		}
		String message;
		Matcher ddl = DDL_OBJECT.matcher(sql.trim());
		switch (cmd.getStmtSubType()) {
		case G_S_INSERT:
		case G_S_UPDATE:
		case G_S_DELETE:
		case G_S_MERGE:
			String verb = firstWord(sql).toLowerCase(Locale.ROOT);
			// "insert" gives "inserted", "update" gives "updated", "delete" gives "deleted", and
			// "merge" gives "merged".
			message = ScriptRunnerDbArb.format("ROWS_DONE", count, verb.equals("merge") ? "merged" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					: verb.endsWith("e") ? verb + "d" : verb + "ed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			break;
		case G_S_COMMIT:
			message = ScriptRunnerDbArb.getString("COMMIT_DONE"); //$NON-NLS-1$
			break;
		case G_S_ROLLBACK_SQL:
			message = ScriptRunnerDbArb.getString("ROLLBACK_DONE"); //$NON-NLS-1$
			break;
		case G_S_SAVEPOINT:
			message = ScriptRunnerDbArb.getString("SAVEPOINT_DONE"); //$NON-NLS-1$
			break;
		case G_S_BEGIN:
		case G_S_DECLARE:
		case G_S_EXECUTE:
		case G_S_CALL:
		case G_S_JDBC:
			message = ScriptRunnerDbArb.getString("PLSQL_DONE"); //$NON-NLS-1$
			break;
		default:
			// "create table t (x int)" gives Table, T and created. "create or replace package body
			// p" gives Package body, P and compiled, because it parsed as PL/SQL. Quoted names
			// keep their case.
			if (ddl.matches()) {
				String action = ddl.group(1).toLowerCase(Locale.ROOT);
				String type = ddl.group(2).toLowerCase(Locale.ROOT);
				message = ScriptRunnerDbArb.format("OBJECT_DONE", //$NON-NLS-1$
						Character.toUpperCase(type.charAt(0)) + type.substring(1),
						ddl.group(3).startsWith("\"") ? ddl.group(3) : ddl.group(3).toUpperCase(Locale.ROOT), //$NON-NLS-1$
						cmd.getStmtType() == StmtType.G_C_PLSQL ? "compiled" //$NON-NLS-1$
								: action.equals("drop") ? "dropped" : action.equals("alter") ? "altered" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
										: action.equals("truncate") ? "truncated" : "created"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else {
				// Any other statement is named by its first word, capitalised: "lock" gives
				// "Lock".
				String verb2 = firstWord(sql);
				message = ScriptRunnerDbArb.format("STATEMENT_DONE", //$NON-NLS-1$
						Character.toUpperCase(verb2.charAt(0)) + verb2.substring(1).toLowerCase(Locale.ROOT));
			}
		}
		ctx.write("\n" + message + "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reports a failed statement: the report goes to the output, the message and code to the
	 * context's error properties; with WHENEVER SQLERROR EXIT the run ends.
	 */
	private void error(ISQLCommand cmd, String message, Integer code) {
		ctx.putProperty(ScriptRunnerContext.ERROR, Boolean.TRUE);
		ctx.putProperty(ScriptRunnerContext.ERROR_MESSAGE, message);
		ctx.putProperty(ScriptRunnerContext.ERROR_MESSAGE_FOR_SQLCODE, message);
		ctx.putProperty(ScriptRunnerContext.ERROR_CODE, code);
		ctx.putProperty(ERROR_FLAG, Boolean.TRUE);
		StringBuilder report = new StringBuilder("\n"); //$NON-NLS-1$
		// The start line and statement are shown only for errors with a code. Refusals,
		// substitution and runtime errors show just the message.
		if (code != null) {
			report.append(ScriptRunnerDbArb.format("ERROR_START", cmd.getStartLine())).append('\n') //$NON-NLS-1$
					.append(cmd.getModifiedSQL()).append('\n').append(ScriptRunnerDbArb.getString("ERROR_REPORT")) //$NON-NLS-1$
					.append('\n');
		}
		ctx.write(report.append(message).append("\n\n").toString()); //$NON-NLS-1$
		// A non-zero setting (WHENEVER SQLERROR EXIT) makes any error end the run, including a
		// refusal.
		if (ctx.getSqlError() != 0) {
			ctx.setExited(true);
		}
	}

	private static String firstWord(String text) {
		String[] words = text.trim().split("[\\s(;]+", 2); //$NON-NLS-1$
		// When the text starts with whitespace, '(' or ';', the first part is empty and the whole
		// text is returned.
		return words[0].isEmpty() ? text : words[0];
	}
}
