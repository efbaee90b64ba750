/*
 * Tests the script engine on a real connection and its parser on text alone.
 * runsScriptWithRegisteredCommand creates user U as SYS, runs a mixed script as U with autocommit
 * off, and checks the printed feedback, the query grid, the error report and the rows a separate
 * SYS session can count. splitsScript and keepsStatementAfterComment give ScriptParser a text and
 * call next until it returns null, checking where each statement ends, what text it keeps and
 * which line it starts on.
 */
package oracle.dbtools.raptor.newscriptrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.jdbc.OracleDriver;

/**
 * Runs scripts through the engine on the database stand-in.
 */
class ScriptRunnerTest {

	private static final String URL = "jdbc:oracle:thin:@localhost:1521/scripts";

	/** Several statements and the registered SET AUTOCOMMIT command, which commits after a change. */
	@Test
	void runsScriptWithRegisteredCommand(@TempDir Path folder) throws SQLException {
		// The driver keeps its database files under the folder this property names; finally
		// restores the old value or clears it.
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER U PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA U AUTHORIZATION U");
			try (Connection conn = DriverManager.getConnection(URL, "U", "p")) {
				// With autocommit off, the count read by SYS can reach 2 only if SET AUTOCOMMIT ON
				// in the script commits.
				conn.setAutoCommit(false);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ScriptExecutor executor = new ScriptExecutor(conn);
				executor.setStmt("create table t (id number, name varchar2(20));\n"
						+ "insert into t values (1, 'one; and');\n"
						+ "define id = 2\n"
						+ "set autocommit on\n"
						+ "insert into t\n  values (&id, 'two')\n/\n"
						+ "select id, name from t order by id;\n"
						+ "begin\n  null;\nend;\n/\n"
						+ "select * from nosuch;\n");
				// Output goes through a buffer over a byte array, which is read only after run
				// returns.
				executor.setOut(new BufferedOutputStream(bytes));
				executor.run();
				String out = bytes.toString(StandardCharsets.UTF_8);
				assertTrue(out.contains("Table T created."), out);
				assertTrue(out.contains("1 row inserted."), out);
				assertTrue(out.contains("Commit complete."), out);
				// The grid has the headers ID and NAME, dashes under each, then both rows in id
				// order, the first with its semicolon intact.
				assertTrue(out.matches("(?s).*ID +NAME\n-+ -+\n1 +one; and\n2 +two\n.*"), out);
				assertTrue(out.contains("Error starting at line : 13 in command -"), out);
				assertTrue(out.contains("ORA-00942"), out);
				// The failing statement leaves sqldev.error set to TRUE in the context after the
				// run.
				assertEquals(Boolean.TRUE, executor.getScriptRunnerContext().getProperty("sqldev.error"));
			}
			// SYS reads in its own session, so only committed rows are counted.
			try (ResultSet rs = stmt.executeQuery("select count(*) from U.T")) {
				rs.next();
				assertEquals(2, rs.getInt(1), "both rows committed by SET AUTOCOMMIT ON");
			}
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	/** Statement ends: ';' outside quotes and comments, a '/' line, one-line commands, PL/SQL blocks. */
	@Test
	void splitsScript() throws IOException {
		ScriptParser parser = new ScriptParser("-- a comment\nselect 'a;' -- b;\n from dual;\n"
				+ "prompt x;\nset autocommit 5\ndeclare\n  n number;\nbegin\n  n := 1;\nend;\n/\n"
				+ "update t set x = 1\n/\ncreate or replace procedure p is\nbegin null; end;\n.\nspool off");
		List<String> seen = new ArrayList<>();
		for (ISQLCommand cmd = parser.next(); cmd != null; cmd = parser.next()) {
			seen.add(cmd.getStmtType() + " " + cmd.getStmtSubType() + " " + cmd.getResultsType() + " "
					+ cmd.getStartLine() + "-" + cmd.getEndLine() + " [" + cmd.getSQLOrig() + "] "
					+ cmd.getProperty("prop_file_string"));
		}
		// Each entry is type, subtype, result kind, start-end lines, text as written and the
		// prop_file_string value. The select keeps its trailing -- b; comment but not the closing
		// semicolon, prompt keeps its semicolon, only set autocommit 5 gets 5 in that property,
		// the declare block and the update end at / lines, the procedure at a line holding only a
		// dot, and spool off at the end of the text.
		assertEquals(List.of("G_C_SQL G_S_SELECT G_R_QUERY 2-3 [select 'a;' -- b;\n from dual] null",
				"G_C_SQLPLUS G_S_PROMPT G_R_NONE 4-4 [prompt x;] null",
				"G_C_SQLPLUS G_S_SET_AUTOCOMMIT G_R_NONE 5-5 [set autocommit 5] 5",
				"G_C_PLSQL G_S_DECLARE G_R_PLSQL 6-10 [declare\n  n number;\nbegin\n  n := 1;\nend;] null",
				"G_C_SQL G_S_UPDATE G_R_DML 12-12 [update t set x = 1] null",
				"G_C_PLSQL G_S_CREATE G_R_DDL 14-15 [create or replace procedure p is\nbegin null; end;] null",
				"G_C_SQLPLUS G_S_SPOOL G_R_NONE 17-17 [spool off] null"), seen);
	}

	/** A statement after a block comment on the same line is kept, not skipped with the comment. */
	@Test
	void keepsStatementAfterComment() throws IOException {
		ScriptParser parser = new ScriptParser("/* note */ select 1 from dual;\n/* a\n b */ prompt x\n");
		assertEquals("select 1 from dual", parser.next().getSQLOrig().trim());
		assertEquals("prompt x", parser.next().getSQLOrig().trim());
	}
}
