/*
 * Starts a local secrets server, then runs a script of VAULT commands in a separate Java process.
 * The child's environment carries VAULT_ADDR and VAULT_TOKEN, and a running JVM cannot change its
 * own environment. The child is this class's main: it connects as SYS and runs the script. The
 * parent reads the combined output and checks each step, from config to the unknown subcommand.
 */
package oracle.dbtools.raptor.vault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleDriver;
import vault.VaultServer;

/**
 * VAULT through the script engine against the stand-in secrets store: the script runs in a child
 * process whose environment names the store (VAULT_ADDR, VAULT_TOKEN).
 */
class VaultCmdTest {

	@Test
	void storesListsConnectsAndDeletes(@TempDir Path folder) throws Exception {
		// The server is created with the same token the child later receives in VAULT_TOKEN.
		try (VaultServer vault = new VaultServer("t0ken")) {
			String script = "vault config\nvault store mydb\nvault list\nconnect mydb\nselect user from dual;\n"
					+ "vault delete mydb\nvault list\nvault frobnicate\n";
			// Uses the test's own java binary and class path; the folder and script become main's
			// two arguments.
			ProcessBuilder child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", System.getProperty("java.class.path"), VaultCmdTest.class.getName(), folder.toString(), script);
			child.environment().put("VAULT_ADDR", vault.address());
			child.environment().put("VAULT_TOKEN", "t0ken");
			// Merging stderr into stdout lets one read collect everything, and the child cannot
			// stall on an unread error pipe.
			child.redirectErrorStream(true);
			Process p = child.start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// The output is read to end of stream before waiting; exit code 0 means main finished
			// without an exception.
			assertEquals(0, p.waitFor(), out);
			assertTrue(out.contains("VAULT_ADDR : " + vault.address()), out);
			assertTrue(out.contains("Connection stored at: mydb\n"), out);
			assertTrue(out.matches("(?s).*Secrets in .* > secret \n\t/mydb\n.*"), out);
			// The stored connection is the child's own url and user, with the password masked.
			assertTrue(out.contains("Connecting as: SYS/xxxx@jdbc:oracle:thin:@localhost:1521/vault\n"), out);
			assertTrue(out.contains("Connected.\n"), out);
			assertTrue(out.contains("Secret deleted\n"), out);
			// The second list, right after the deletion, shows none.
			assertTrue(out.matches("(?s).*Secret deleted\n\nSecrets in [^\n]*\n\tnone\n.*"), out);
			assertTrue(out.contains("Unknown VAULT command: vault frobnicate"), out);
		}
	}

	/** The child: runs the script as SYS of a stand-in database in the folder, as a CONNECT left it. */
	public static void main(String[] args) throws Exception {
		// Must be set before the first connection so the driver works in the test's folder.
		System.setProperty(OracleDriver.FOLDER_PROPERTY, args[0]);
		String url = "jdbc:oracle:thin:@localhost:1521/vault";
		Properties props = new Properties();
		props.setProperty("user", "SYS");
		props.setProperty("password", "sys");
		try (Connection conn = DriverManager.getConnection(url, props)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ScriptExecutor executor = new ScriptExecutor(conn);
			executor.setStmt(args[1]);
			executor.setOut(new BufferedOutputStream(bytes));
			ScriptRunnerContext ctx = new ScriptRunnerContext();
			ctx.setCurrentConnection(conn);
			ctx.setBaseConnection(conn);
			// The url and properties are kept in the context alongside the connection; the stored
			// secret later connects with this same url.
			ctx.putProperty("cli.conn.url", url);
			ctx.putProperty("cli.conn.props", props);
			executor.setScriptRunnerContext(ctx);
			executor.run();
			// The script's output goes to stdout, where the parent reads it.
			System.out.print(bytes.toString(StandardCharsets.UTF_8));
		}
	}
}
