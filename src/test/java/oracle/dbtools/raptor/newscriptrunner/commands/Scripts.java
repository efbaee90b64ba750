/*
 * Opens a SYS session and a session as user U on a database whose files live in the given folder,
 * and runs script text as U with its output captured. The constructor sets the driver folder
 * property before the first connection, so the database files go into that folder; close ends both
 * sessions and then restores the property. Each run builds a new executor and context on the same
 * U connection, so context settings made by one script do not carry into the next.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;
import oracle.jdbc.OracleDriver;

/**
 * Runs scripts through the script engine as a user of a fresh stand-in database in a test folder.
 */
final class Scripts implements AutoCloseable {
	final Path folder;
	final Connection sys;
	final Connection conn;
	private final String before;

	Scripts(Path folder) throws SQLException {
		this.folder = folder;
		before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		String url = "jdbc:oracle:thin:@localhost:1521/scripts";
		// SYS connects first and creates U and its schema, which the U connection below needs.
		sys = DriverManager.getConnection(url, "SYS", "sys");
		try (Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER U PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA U AUTHORIZATION U");
		}
		conn = DriverManager.getConnection(url, "U", "p");
	}

	/** Runs the script with the test folder as its working folder; gives what it wrote. */
	String run(String script) {
		return run(script, RunnerRestrictedLevel.Level.NONE);
	}

	String run(String script, RunnerRestrictedLevel.Level level) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ScriptExecutor executor = new ScriptExecutor(conn);
		executor.setStmt(script);
		executor.setOut(new BufferedOutputStream(bytes));
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.setCurrentConnection(conn);
		ctx.setBaseConnection(conn);
		// CD sets the script's working folder, so relative file names such as f100.sql resolve
		// inside the test folder.
		ctx.putProperty(ScriptRunnerContext.CD, folder.toString());
		// The one-argument run passes NONE here, which the export tests compare against R4.
		ctx.setRestrictedLevel(level);
		executor.setScriptRunnerContext(ctx);
		executor.run();
		return bytes.toString(StandardCharsets.UTF_8);
	}

	@Override
	public void close() throws SQLException {
		// Both sessions are closed before the property is reset.
		conn.close();
		sys.close();
		if (before == null) {
			System.clearProperty(OracleDriver.FOLDER_PROPERTY);
		} else {
			System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
		}
	}
}
