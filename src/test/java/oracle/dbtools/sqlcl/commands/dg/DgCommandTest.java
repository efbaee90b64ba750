/*
 * Runs DG commands through ScriptExecutor on a JDBC connection whose database lives in a temporary
 * folder, named by a system property that is set before each test and restored after it. run opens
 * a connection with the given properties and stores them in the context under cli.conn.props. It
 * makes that connection both the current and the base one and returns everything the script
 * printed. One test walks a configuration through create, add, enable, edit, show, switchover,
 * failover, reinstate and remove and checks the printed lines. The other checks that a session
 * without internal_logon is refused.
 */
package oracle.dbtools.sqlcl.commands.dg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleDriver;

/**
 * The DG commands through the script engine, on the database stand-in and its broker stand-in.
 */
class DgCommandTest {

	private static final String URL = "jdbc:oracle:thin:@localhost:1521/prim";

	@TempDir
	Path folder;

	/**
	 * The property's value before the test, or null when it was unset; restore either puts it back
	 * or clears it, so later tests see the JVM's own setting.
	 */
	private String before;

	@BeforeEach
	void folder() {
		// setProperty returns the previous value, which is kept for restore.
		before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
	}

	@AfterEach
	void restore() {
		if (before == null) {
			System.clearProperty(OracleDriver.FOLDER_PROPERTY);
		} else {
			System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
		}
	}

	/** Runs the script as a session connected with the properties (as CONNECT keeps them). */
	private static String run(Properties props, String script) throws Exception {
		// The connection stays open for the whole script and is closed only after the output has
		// been read.
		try (Connection conn = DriverManager.getConnection(URL, props)) {
			ScriptRunnerContext ctx = new ScriptRunnerContext();
			ctx.putProperty("cli.conn.props", props);
			ctx.setCurrentConnection(conn);
			ctx.setBaseConnection(conn);
			// Output is collected in memory and decoded as UTF-8 once the script has run.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ScriptExecutor executor = new ScriptExecutor(conn);
			executor.setScriptRunnerContext(ctx);
			executor.setOut(new BufferedOutputStream(bytes));
			executor.setStmt(script);
			executor.run();
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}

	private static Properties props(String logon) {
		Properties props = new Properties();
		props.setProperty("user", "SYS");
		props.setProperty("password", "sys");
		// Without a logon value the property is left out entirely, which gives an ordinary
		// session.
		if (logon != null) {
			props.setProperty("internal_logon", logon);
		}
		return props;
	}

	@Test
	void managesConfiguration() throws Exception {
		// The script includes steps that are meant to fail: a show before any configuration
		// exists, a repeated add of the same database and a show of an unknown property. The ORA
		// codes asserted below are expected from these failing steps.
		String out = run(props("sysdba"), "dg\n"
				+ "dg help\n"
				+ "dg show configuration\n"
				+ "dg create configuration c1 as primary database is prim connect identifier is prim\n"
				+ "dg add database stby as connect identifier is stby\n"
				+ "dg add database stby as connect identifier is stby\n"
				+ "dg enable configuration\n"
				+ "dg edit database stby set property LogXptMode=SYNC\n"
				+ "dg show database stby LogXptMode\n"
				+ "dg show database stby\n"
				+ "dg show configuration\n"
				+ "dg switchover to stby\n"
				+ "dg failover to prim immediate\n"
				+ "dg reinstate database stby\n"
				+ "dg show configuration verbose\n"
				+ "dg show configuration NoSuchProperty\n"
				+ "dg edit configuration set property ProtectionMode=MaxAvailability\n"
				+ "dg remove database stby\n"
				+ "dg show configuration\n");
		assertTrue(out.contains("Usage: DG HELP"), out);
		assertTrue(out.contains("DG SWITCHOVER TO <name>"), out);
		assertTrue(out.contains("ORA-16532"), out);
		assertTrue(out.contains("Created."), out);
		assertTrue(out.contains("Database \"stby\" added"), out);
		assertTrue(out.contains("ORA-16698"), out);
		assertTrue(out.contains("Enabled."), out);
		assertTrue(out.contains("Edited."), out);
		assertTrue(out.contains("LogXptMode = 'SYNC'"), out);
		// (?s) lets .* run across lines, so the database listing only has to show the role
		// somewhere before the intended state.
		assertTrue(out.matches("(?s).*ROLE: +Physical standby database.*Intended State: +APPLY-ON.*"), out);
		// The member layout is matched exactly, newlines and indentation included, for the plain
		// show after the property edit.
		assertTrue(out.matches("(?s).*Configuration - c1\n\n  Protection Mode: MaxPerformance\n  Members:\n"
				+ "  prim - Primary database\n    stby - Physical standby database\n.*"), out);
		assertTrue(out.contains("Database \"stby\" is the new primary.\nSwitchover succeeded."), out);
		assertTrue(out.contains("Failover succeeded: database \"prim\" is the new primary."), out);
		assertTrue(out.contains("Database \"stby\" reinstated."), out);
		// Only the verbose show adds the fast-start failover line and the status block after the
		// members.
		assertTrue(out.matches("(?s).*prim - Primary database\n    stby - Physical standby database\n\n"
				+ "Fast-Start Failover: Disabled\n\nConfiguration Status:\nSUCCESS\n.*"), out);
		assertTrue(out.contains("ORA-16606"), out);
		// After the remove, only the primary is listed as a member, under the new protection mode.
		assertTrue(out.matches("(?s).*Protection Mode: MaxAvailability\n  Members:\n  prim - Primary database\n\n.*"), out);
		assertFalse(out.contains("Unknown ship_to member"), out);
	}

	@Test
	void refusesWithoutSysdba() throws Exception {
		// A first run as sysdba opens the database in the folder before the plain session connects
		// to it.
		run(props("sysdba"), "select 1 from dual;\n");
		String out = run(props(null), "dg show configuration\n");
		// The refusal is compared with the message from the bundle rather than a literal, so it
		// follows the bundle's text.
		assertTrue(out.contains(Messages.getString("DGCmd.PRIVERR")), out);
	}
}
