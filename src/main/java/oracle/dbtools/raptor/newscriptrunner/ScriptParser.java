package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtResultType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtType;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Splits a script into statements, one at a time ({@link #next()}):
 * <ul>
 * <li>a SQL statement ends with ';' at the end of a line (outside quotes and comments), a line
 * holding only '/', or the end of the script;</li>
 * <li>a PL/SQL block (BEGIN, DECLARE, CREATE PROCEDURE/FUNCTION/PACKAGE/TRIGGER/TYPE/...) ends with
 * a line holding only '/' (or '.'), or the end of the script;</li>
 * <li>a command (SET, SPOOL, PROMPT, DEFINE, EXIT, ..., or the command word of a registered
 * listener) is one line; a line ending with " -" goes on on the next line.</li>
 * </ul>
 * Blank lines, comment lines (--, REM, /* ... *&#47;) and a lone '/' or ';' between statements are skipped.
 */
public class ScriptParser {

	/** Commands: the shortest abbreviation, then the rest of the word, its sub type, its restriction. */
	private static final Object[][] COMMANDS = { { "set", "", StmtSubType.G_S_SET, Restricted.Level.NONE },
			{ "spo", "ol", StmtSubType.G_S_SPOOL, Restricted.Level.R2 },
			{ "pro", "mpt", StmtSubType.G_S_PROMPT, Restricted.Level.NONE },
			{ "def", "ine", StmtSubType.G_S_DEFINE, Restricted.Level.NONE },
			{ "undef", "ine", StmtSubType.G_S_UNDEFINE, Restricted.Level.NONE },
			{ "exit", "", StmtSubType.G_S_EXIT, Restricted.Level.NONE },
			{ "quit", "", StmtSubType.G_S_EXIT, Restricted.Level.NONE },
			{ "whenever", "", StmtSubType.G_S_WHENEVER, Restricted.Level.NONE },
			{ "sho", "w", StmtSubType.G_S_SHOW, Restricted.Level.NONE },
			{ "sta", "rt", StmtSubType.G_S_AT, Restricted.Level.R3 },
			{ "conn", "ect", StmtSubType.G_S_CONNECT, Restricted.Level.NONE },
			{ "ho", "st", StmtSubType.G_S_HOST, Restricted.Level.R1 },
			{ "var", "iable", StmtSubType.G_S_VARIABLE, Restricted.Level.NONE },
			{ "pri", "nt", StmtSubType.G_S_PRINT, Restricted.Level.NONE },
			{ "exec", "ute", StmtSubType.G_S_EXECUTE, Restricted.Level.NONE },
			{ "script", "", StmtSubType.G_S_SCRIPT, Restricted.Level.R1 } };

	/** Other words of the classic command set: recognised as commands, not run by the engine. */
	private static final Pattern OTHER_COMMANDS = Pattern.compile(
			"(?:col(?:u|um|umn)?|cl(?:e|ea|ear)?|tti(?:t|tl|tle)?|bti(?:t|tl|tle)?|bre(?:a|ak)?|comp(?:u|ut|ute)?"
					+ "|pau(?:s|se)?|acc(?:e|ep|ept)?|desc(?:r|ri|rib|ribe)?|sav(?:e)?|get|ed(?:i|it)?|l(?:i|is|ist)?"
					+ "|i(?:n|np|npu|nput)?|a(?:p|pp|ppe|ppen|ppend)?|c(?:h|ha|han|hang|hange)?|del|r(?:u|un)?"
					+ "|store|timi(?:n|ng)?|repf(?:o|oo|oot|oote|ooter)?|reph(?:e|ea|ead|eade|eader)?|passw(?:o|or|ord)?"
					+ "|disc(?:o|on|onn|onne|onnec|onnect)?|rec(?:o|ov|ove|over)?|attr(?:i|ib|ibu|ibut|ibute)?|archive"
					+ "|startup|shutdown|xquery|copy|history|alias|sqlformat|info|repeat|cd|script)"); //$NON-NLS-1$

	/**
	 * SET TRANSACTION, SET ROLE and SET CONSTRAINT(S) are SQL statements, so they skip the command
	 * lookup and reach sqlCommand("set").
	 */
	private static final Pattern SQL_PLUS_SET_SQL = Pattern.compile("set\\s+(?:transaction|role|constraints?)\\b.*", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern AUTOCOMMIT = Pattern.compile("auto(?:c|co|com|comm|commi|commit)?", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE);

	private static final Pattern PLSQL_CREATE = Pattern.compile(
			"create\\s+(?:or\\s+replace\\s+)?(?:(?:editionable|noneditionable|editioning)\\s+)?"
					+ "(?:procedure|function|package|trigger|type|library|java)\\b.*", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final Reader reader;
	private List<String> lines;
	private int pos;

	public ScriptParser(Reader reader) {
		this.reader = reader;
	}

	/** @param in the script in UTF-8 (null: an empty script) */
	public ScriptParser(InputStream in) {
		this(in == null ? new StringReader("") : new InputStreamReader(in, StandardCharsets.UTF_8)); //$NON-NLS-1$
	}

	public ScriptParser(String script) {
		this(new StringReader(script));
	}

	/**
	 * @return the next statement of the script, or null at its end
	 * @throws IOException when the script cannot be read
	 */
	public ISQLCommand next() throws IOException {
		if (lines == null) {
			lines = read();
		}
		while (pos < lines.size()) {
			String trimmed = lines.get(pos).trim();
			String lowered = trimmed.toLowerCase(Locale.ROOT);
			// "rem", "rema", "remar" and "remark" count as comments only alone or followed by
			// whitespace, so a line such as "remove ..." is still parsed as a statement.
			if (trimmed.isEmpty() || trimmed.equals("/") || trimmed.equals(";") || trimmed.startsWith("--") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					|| lowered.matches("rem(?:a|ar|ark)?(?:\\s.*)?")) { //$NON-NLS-1$
				pos++;
			} else if (trimmed.startsWith("/*")) { //$NON-NLS-1$
				int from = lines.get(pos).indexOf("/*") + 2; //$NON-NLS-1$
				while (pos < lines.size() && lines.get(pos).indexOf("*/", from) < 0) { //$NON-NLS-1$
					pos++;
					from = 0;
				}
				String rest = pos < lines.size() ? lines.get(pos).substring(lines.get(pos).indexOf("*/", from) + 2) : ""; //$NON-NLS-1$ //$NON-NLS-2$
				if (rest.trim().isEmpty()) {
					pos++;
				} else {
					lines.set(pos, rest);
				}
			} else {
				return statement(trimmed, lowered);
			}
		}
		return null;
	}

	private List<String> read() throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[8192];
		for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
			text.append(buffer, 0, n);
		}
		List<String> all = new ArrayList<>();
		// The limit of -1 keeps trailing empty strings, so line positions stay exact; a final
		// newline only adds a blank line, which is skipped.
		for (String line : text.toString().split("\r\n|\r|\n", -1)) { //$NON-NLS-1$
			all.add(line);
		}
		return all;
	}

	private ISQLCommand statement(String trimmed, String lowered) {
		String first = firstWord(lowered);
		// This covers both "@file" and "@@file", since firstWord keeps a leading '@'.
		if (first.startsWith("@")) { //$NON-NLS-1$
			return command(StmtSubType.G_S_AT, Restricted.Level.R3);
		}
		if (first.equals("!")) { //$NON-NLS-1$
			return command(StmtSubType.G_S_HOST, Restricted.Level.R1);
		}
		// A JDBC escape such as "{call p(?)}" ends like a SQL statement, at ';' or '/'.
		if (first.startsWith("{")) { //$NON-NLS-1$
			return sql(new SQLCommand(StmtType.G_C_JDBC, StmtSubType.G_S_JDBC, StmtResultType.G_R_PLSQL, true,
					Restricted.Level.NONE));
		}
		if (first.equals("begin") || first.equals("declare") || first.startsWith("<<")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return block(new SQLCommand(StmtType.G_C_PLSQL,
					first.equals("declare") ? StmtSubType.G_S_DECLARE : StmtSubType.G_S_BEGIN, //$NON-NLS-1$
					StmtResultType.G_R_PLSQL, true, Restricted.Level.NONE));
		}
		// "script" followed by more text on the line is not a block; it reaches the COMMANDS entry
		// and becomes a one-line command.
		if (lowered.equals("script")) { //$NON-NLS-1$
			// SCRIPT on a line of its own: the script's lines follow, up to a line with only '/'
			return block(new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SCRIPT, StmtResultType.G_R_NONE, true,
					Restricted.Level.R1));
		}
		// This is checked before the commands, on up to five joined lines, so "create or replace"
		// on one line and "procedure p" on the next is still read as a block.
		if (PLSQL_CREATE.matcher(startText()).matches()) {
			return block(new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE, StmtResultType.G_R_DDL, true,
					Restricted.Level.NONE));
		}
		if (!SQL_PLUS_SET_SQL.matcher(trimmed).matches()) {
			for (Object[] c : COMMANDS) {
				String min = (String) c[0];
				// The word must start with the shortest form and be a prefix of the full word:
				// "spo", "spoo" and "spool" match, while "sp" and "spools" do not.
				if (first.startsWith(min) && (min + c[1]).startsWith(first)) {
					return command((StmtSubType) c[2], (Restricted.Level) c[3]);
				}
			}
			// The whole first word must match, lower-cased; a listener's command word is compared
			// in the same lower-case form.
			if (OTHER_COMMANDS.matcher(first).matches() || CommandRegistry.getCommands().contains(first)) {
				return command(StmtSubType.G_S_OTHER, Restricted.Level.NONE);
			}
		}
		return sql(sqlCommand(first));
	}

	/** @return the lowered text from the current line on (enough to know how it starts) */
	private String startText() {
		StringBuilder text = new StringBuilder();
		// Five lines are enough to see the words in PLSQL_CREATE; reading further would only cost
		// time.
		for (int i = pos; i < lines.size() && i < pos + 5; i++) {
			text.append(lines.get(i).trim()).append(' ');
		}
		return text.toString();
	}

	private static String firstWord(String lowered) {
		int end = 0;
		// Scanning stops at whitespace, ';', '(' or any '@' after the first character. Example:
		// "(select" gives "(" through Math.max, and "@a.sql" keeps its '@'.
		while (end < lowered.length() && !Character.isWhitespace(lowered.charAt(end)) && lowered.charAt(end) != ';'
				&& lowered.charAt(end) != '(' && (end == 0 || lowered.charAt(end) != '@')) {
			end++;
		}
		return lowered.substring(0, Math.max(end, 1));
	}

	/**
	 * "set" is reached only through SQL_PLUS_SET_SQL, hence SET_TRANSACTION. Any unlisted word
	 * runs as SQL with G_S_UNKNOWN.
	 */
	private static SQLCommand sqlCommand(String first) {
		StmtSubType sub;
		StmtResultType result;
		switch (first) {
		case "select": //$NON-NLS-1$
		case "with": //$NON-NLS-1$
		case "(": //$NON-NLS-1$
		case "values": //$NON-NLS-1$
			sub = StmtSubType.G_S_SELECT;
			result = StmtResultType.G_R_QUERY;
			break;
		case "insert": //$NON-NLS-1$
			sub = StmtSubType.G_S_INSERT;
			result = StmtResultType.G_R_DML;
			break;
		case "update": //$NON-NLS-1$
			sub = StmtSubType.G_S_UPDATE;
			result = StmtResultType.G_R_DML;
			break;
		case "delete": //$NON-NLS-1$
			sub = StmtSubType.G_S_DELETE;
			result = StmtResultType.G_R_DML;
			break;
		case "merge": //$NON-NLS-1$
			sub = StmtSubType.G_S_MERGE;
			result = StmtResultType.G_R_DML;
			break;
		case "create": //$NON-NLS-1$
			sub = StmtSubType.G_S_CREATE;
			result = StmtResultType.G_R_DDL;
			break;
		case "alter": //$NON-NLS-1$
			sub = StmtSubType.G_S_ALTER;
			result = StmtResultType.G_R_DDL;
			break;
		case "drop": //$NON-NLS-1$
			sub = StmtSubType.G_S_DROP;
			result = StmtResultType.G_R_DDL;
			break;
		case "truncate": //$NON-NLS-1$
			sub = StmtSubType.G_S_TRUNCATE;
			result = StmtResultType.G_R_DDL;
			break;
		case "grant": //$NON-NLS-1$
			sub = StmtSubType.G_S_GRANT;
			result = StmtResultType.G_R_DDL;
			break;
		case "revoke": //$NON-NLS-1$
			sub = StmtSubType.G_S_REVOKE;
			result = StmtResultType.G_R_DDL;
			break;
		case "comment": //$NON-NLS-1$
			sub = StmtSubType.G_S_COMMENT;
			result = StmtResultType.G_R_DDL;
			break;
		case "rename": //$NON-NLS-1$
			sub = StmtSubType.G_S_RENAME;
			result = StmtResultType.G_R_DDL;
			break;
		case "commit": //$NON-NLS-1$
			sub = StmtSubType.G_S_COMMIT;
			result = StmtResultType.G_R_COMMIT;
			break;
		case "rollback": //$NON-NLS-1$
			sub = StmtSubType.G_S_ROLLBACK_SQL;
			result = StmtResultType.G_R_COMMIT;
			break;
		case "savepoint": //$NON-NLS-1$
			sub = StmtSubType.G_S_SAVEPOINT;
			result = StmtResultType.G_R_COMMIT;
			break;
		case "set": //$NON-NLS-1$
			sub = StmtSubType.G_S_SET_TRANSACTION;
			result = StmtResultType.G_R_NONE;
			break;
		case "lock": //$NON-NLS-1$
			sub = StmtSubType.G_S_LOCK;
			result = StmtResultType.G_R_NONE;
			break;
		case "call": //$NON-NLS-1$
			sub = StmtSubType.G_S_CALL;
			result = StmtResultType.G_R_PLSQL;
			break;
		case "explain": //$NON-NLS-1$
			sub = StmtSubType.G_S_EXPLAIN;
			result = StmtResultType.G_R_NONE;
			break;
		default:
			sub = StmtSubType.G_S_UNKNOWN;
			result = StmtResultType.G_R_NONE;
		}
		return new SQLCommand(StmtType.G_C_SQL, sub, result, true, Restricted.Level.NONE);
	}

	/** A one-line command; " -" at a line's end continues it on the next line. */
	private ISQLCommand command(StmtSubType sub, Restricted.Level level) {
		SQLCommand cmd = new SQLCommand(StmtType.G_C_SQLPLUS, sub,
				sub == StmtSubType.G_S_EXECUTE ? StmtResultType.G_R_PLSQL : StmtResultType.G_R_NONE, true, level);
		int start = pos;
		StringBuilder text = new StringBuilder();
		String line = lines.get(pos++);
		// Only a trimmed line ending with a space and '-' continues the command, and never past
		// the last line. Example: "prompt a -" then "b" gives "prompt a  b".
		while (line.trim().endsWith(" -") && pos < lines.size()) { //$NON-NLS-1$
			text.append(line, 0, line.lastIndexOf('-')).append(' ');
			line = lines.get(pos++);
		}
		text.append(line);
		String sql = text.toString().trim();
		// PROMPT keeps its ';' because the text is printed as is. EXECUTE keeps it because it
		// becomes PL/SQL.
		if (sub != StmtSubType.G_S_PROMPT && sub != StmtSubType.G_S_EXECUTE && sql.endsWith(";")) { //$NON-NLS-1$
			sql = sql.substring(0, sql.length() - 1).trim();
		}
		if (sub == StmtSubType.G_S_SET || sub == StmtSubType.G_S_SPOOL) {
			// With a limit of 3, SET splits into "set", option and the rest as value. With a limit
			// of 2, SPOOL splits into "spool" and the rest.
			String[] words = sql.split("\\s+", sub == StmtSubType.G_S_SET ? 3 : 2); //$NON-NLS-1$
			if (sub == StmtSubType.G_S_SET && words.length > 1 && AUTOCOMMIT.matcher(words[1]).matches()) {
				cmd = new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOCOMMIT, StmtResultType.G_R_NONE, true,
						level);
			}
			if (sub == StmtSubType.G_S_SET && words.length > 1 && words[1].equalsIgnoreCase("securedcol")) { //$NON-NLS-1$
				cmd = new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SECUREDCOL, StmtResultType.G_R_NONE, true,
						level);
			}
			if (sub == StmtSubType.G_S_SET && words.length > 1 && words[1].toLowerCase(Locale.ROOT).startsWith("tns")) { //$NON-NLS-1$
				cmd = new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TNS, StmtResultType.G_R_NONE, true, level);
			}
			// A value exists only when every part is present: "set autocommit on" gives "on";
			// "spool out.txt" gives "out.txt"; "set echo" gives "". An empty value or "off" counts
			// as off.
			String value = words.length == (sub == StmtSubType.G_S_SET ? 3 : 2) ? words[words.length - 1].trim() : ""; //$NON-NLS-1$
			boolean on = !value.isEmpty() && !value.equalsIgnoreCase("off"); //$NON-NLS-1$
			cmd.setProperty("prop_status_boolean", on); //$NON-NLS-1$
			if (on) {
				cmd.setProperty("prop_file_string", value); //$NON-NLS-1$
			}
		}
		cmd.setSQLOrig(sql);
		// Lines are 1-based: start + 1 is the first line taken, and pos, now past the last line
		// taken, is that line's 1-based number.
		cmd.setLines(start + 1, pos);
		return cmd;
	}

	/** A PL/SQL block: up to a line holding only '/' or '.'. */
	private ISQLCommand block(SQLCommand cmd) {
		int start = pos;
		StringBuilder text = new StringBuilder();
		String terminator = ""; //$NON-NLS-1$
		while (pos < lines.size()) {
			String line = lines.get(pos++);
			// A '.' line also ends the block, but the terminator is still recorded as "/".
			if (line.trim().equals("/") || line.trim().equals(".")) { //$NON-NLS-1$ //$NON-NLS-2$
				terminator = "/"; //$NON-NLS-1$
				break;
			}
			text.append(line).append('\n');
		}
		cmd.setSQLOrig(stripEnd(text.toString()));
		cmd.setStatementTerminator(terminator);
		// The count comes from the stripped text, so trailing blank lines are not counted; an
		// empty block still counts one line.
		cmd.setLines(start + 1, start + lineCount(cmd.getSQLOrig()));
		return cmd;
	}

	/** A SQL statement: up to ';' at the end of a line outside quotes and comments, or a '/' line. */
	private ISQLCommand sql(SQLCommand cmd) {
		int start = pos;
		StringBuilder text = new StringBuilder();
		String terminator = ""; //$NON-NLS-1$
		boolean quote = false;
		boolean doubleQuote = false;
		boolean comment = false;
		while (pos < lines.size()) {
			String line = lines.get(pos);
			// A '/' line ends the statement only after its first line; a leading '/' never gets
			// here, because next() skips it.
			if (pos > start && line.trim().equals("/")) { //$NON-NLS-1$
				pos++;
				terminator = "/"; //$NON-NLS-1$
				break;
			}
			pos++;
			int last = -1;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (comment) {
					if (c == '*' && i + 1 < line.length() && line.charAt(i + 1) == '/') {
						comment = false;
						i++;
					}
				} else if (quote) {
					// A doubled quote ('') closes here and reopens at the next character through
					// the branch below, so escaped quotes keep the state right.
					quote = c != '\'';
					last = i;
				} else if (doubleQuote) {
					doubleQuote = c != '"';
					last = i;
				} else if (c == '-' && i + 1 < line.length() && line.charAt(i + 1) == '-') {
					// Text after "--" is ignored, so "select 1 from dual; -- x" still ends at the
					// ';'.
					break;
				} else if (c == '/' && i + 1 < line.length() && line.charAt(i + 1) == '*') {
					comment = true;
					i++;
				} else if (!Character.isWhitespace(c)) {
					quote = c == '\'';
					doubleQuote = c == '"';
					last = i;
				}
			}
			// Only a ';' that is the last significant character counts: "select ';' from dual"
			// goes on, and so does "a; b".
			if (last >= 0 && !quote && !doubleQuote && !comment && line.charAt(last) == ';') {
				// Only text before the ';' is kept; anything after it on the line is whitespace or
				// comment.
				text.append(line, 0, last);
				terminator = ";"; //$NON-NLS-1$
				break;
			}
			// Without a terminator, the statement runs to the end of the script.
			text.append(line).append('\n');
		}
		cmd.setSQLOrig(stripEnd(text.toString()));
		cmd.setStatementTerminator(terminator);
		cmd.setLines(start + 1, start + lineCount(cmd.getSQLOrig()));
		return cmd;
	}

	private static String stripEnd(String text) {
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return text.substring(0, end);
	}

	private static int lineCount(String text) {
		// The limit of -1 also counts a trailing empty segment: "a\nb" gives 2.
		return text.split("\n", -1).length; //$NON-NLS-1$
	}
}
