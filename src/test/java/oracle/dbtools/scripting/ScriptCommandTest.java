/*
 * Writes a JavaScript file and connects as SYS with the driver's folder property set to the temp
 * folder. Runs scripts through a fresh executor and context each time: a file with arguments, an
 * inline block ended by a slash that queries and runs a prompt, and a missing file. At level R1,
 * SCRIPT is refused. The previous folder property is restored at the end.
 */
package oracle.dbtools.scripting;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;
import oracle.jdbc.OracleDriver;

/**
 * SCRIPT through the script engine: a JavaScript file with arguments, and an inline script.
 */
class ScriptCommandTest {

	@Test
	void runsFileAndInlineScripts(@TempDir Path folder) throws Exception {
		// For "script hello world", args holds the script name and world, so this prints "hello
		// world 2".
		Files.writeString(folder.resolve("hello.js"), "ctx.write('hello ' + args[1] + ' ' + args.length + '\\n');\n");
		// setProperty returns the previous value, kept for the restore in finally.
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/scripting", "SYS", "sys")) {
			// The bare SCRIPT line opens an inline block that runs up to the slash; its query
			// yields 42, and sqlcl.setStmt then run executes a PROMPT.
			String script = "script hello world\nscript\nctx.write('answer ' + util.executeReturnOneCol('select 6*7 from dual') + '\\n');\n"
					+ "sqlcl.setStmt('prompt from the script');\nsqlcl.run();\n/\nscript nosuch\n";
			String out = run(conn, folder, script, RunnerRestrictedLevel.Level.NONE);
			assertTrue(out.contains("hello world 2\n"), out);
			assertTrue(out.contains("answer 42\n"), out);
			assertTrue(out.contains("from the script\n"), out);
			// A name without an extension is looked up with .js added.
			assertTrue(out.contains("The script nosuch.js cannot be read"), out);
			String refused = run(conn, folder, "script hello world\n", RunnerRestrictedLevel.Level.R1);
			// At R1 the file never runs, so its greeting is absent.
			assertFalse(refused.contains("hello"), refused);
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	/**
	 * Each call builds a new executor and context, so the restriction level does not carry over
	 * between runs. CD is set to the folder, which is where hello.js is found.
	 */
	private static String run(Connection conn, Path folder, String script, RunnerRestrictedLevel.Level level) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ScriptExecutor executor = new ScriptExecutor(conn);
		executor.setStmt(script);
		executor.setOut(new BufferedOutputStream(bytes));
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.setCurrentConnection(conn);
		ctx.setBaseConnection(conn);
		ctx.putProperty(ScriptRunnerContext.CD, folder.toString());
		ctx.setRestrictedLevel(level);
		executor.setScriptRunnerContext(ctx);
		executor.run();
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
