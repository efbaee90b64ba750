/*
 * Runs the installer commands through Main.run against a JDBC database whose files live in a
 * temporary folder set with RunningServer.databaseFolder. The first test goes through one ordered
 * lifecycle: a refused option, a fresh install, an upgrade from an older schema version,
 * validation and removal. Each step depends on the state the one before it left. The second test
 * runs the schema command in a child JVM under script, so its prompts see a terminal, and types
 * the answers into it.
 */
package oracle.dbtools.installer.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.entrypoint.Main;
import oracle.dbtools.entrypoint.RunningServer;
import oracle.dbtools.sdw.installer.SDWInstallMessages;

/**
 * The schema, validate and uninstall-legacy commands, run silently from a parameter file against
 * the database stand-in; schema writes the installation providers' settings.
 */
class SchemaTest {

	/**
	 * Every connection uses this one service, so the install, its checks and the later steps all
	 * work on one database.
	 */
	private static final String URL = "jdbc:oracle:thin:@//localhost:1521/installdb";

	@Test
	void installsValidatesAndUninstalls(@TempDir Path dir) throws Exception {
		try (AutoCloseable db = RunningServer.databaseFolder(dir.resolve("db"))) {
			DriverManager.getConnection(URL, "SYS", "sys").close();
			Path params = dir.resolve("ords_params.properties");
			// The parameter file carries the connection details and the passwords, so the silent
			// runs ask nothing.
			Files.writeString(params, "db.hostname=localhost\ndb.port=1521\ndb.servicename=installdb\n"
					+ "sys.user=SYS\nsys.password=sys\nuser.public.password=pub\nords.schema.password=meta\n");
			Path logs = dir.resolve("logs");
			Path settings = dir.resolve("conf/global/settings.xml");

			// a provider's option with a value that it refuses: nothing is installed or written
			assertEquals(2, Main.run("--config", dir.resolve("conf").toString(), "schema", "--silent",
					"--parameterFile", params.toString(), "--logDir", logs.toString(), "--feature-sdw", "maybe"));
			assertFalse(Files.exists(settings));

			// With an accepted value the run exits 0, and the feature and the two settings checked
			// below are all written as true.
			assertEquals(0, Main.run("--config", dir.resolve("conf").toString(), "schema", "--silent",
					"--parameterFile", params.toString(), "--logDir", logs.toString(), "--feature-sdw", "true"));
			for (String name : new String[] { "feature.sdw", "restEnabledSql.active", "database.api.enabled" }) {
				assertEquals("true", ConfigurationMap.read(settings).get(name), name);
			}
			// Connecting as the public user with the password from the parameter file shows that
			// user was created; the version row must read VALID.
			try (Connection pub = DriverManager.getConnection(URL, "ORDS_PUBLIC_USER", "pub");
					Statement stmt = pub.createStatement();
					ResultSet rs = stmt.executeQuery("SELECT VERSION, STATUS FROM ORDS_METADATA.ORDS_VERSION")) {
				assertTrue(rs.next());
				assertEquals("VALID", rs.getString(2));
			}
			// Logs go to the logDir folder, under a name that starts with ords_install_core.
			try (Stream<Path> files = Files.list(logs)) {
				assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("ords_install_core")));
			}

			// an earlier schema version is upgraded to the product's
			try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
				// Lowering the recorded version makes the next schema run, which has no feature
				// option, upgrade the schema; afterwards the version reads 1.0.0.
				stmt.execute("UPDATE ORDS_METADATA.ORDS_SCHEMA_VERSION SET VERSION = '0.9.0'");
			}
			assertEquals(0, Main.run("--config", dir.resolve("conf").toString(), "schema", "--silent",
					"--parameterFile", params.toString(), "--logDir", logs.toString()));
			try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement();
					ResultSet rs = stmt.executeQuery("SELECT VERSION, STATUS FROM ORDS_METADATA.ORDS_VERSION")) {
				assertTrue(rs.next());
				assertEquals("1.0.0 VALID", rs.getString(1) + " " + rs.getString(2));
			}

			// Validation of the installed schema must exit 0.
			assertEquals(0, Main.run("--config", dir.resolve("conf").toString(), "validate", "--silent",
					"--parameterFile", params.toString(), "--logDir", logs.toString()));

			// a parameter file that the desktop tool wrote is removed once used
			Path sqldev = dir.resolve("sqldev.properties");
			// Appending the creator entry is what makes uninstall-legacy delete this copy after
			// use; the original parameter file stays.
			Files.writeString(sqldev, Files.readString(params) + "file.creator=sqldev\n");
			assertEquals(0, Main.run("--config", dir.resolve("conf").toString(), "uninstall-legacy",
					"--parameterFile", sqldev.toString(), "--logDir", logs.toString()));
			assertFalse(Files.exists(sqldev));
			// After uninstall-legacy, no user whose name starts with ORDS remains.
			try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys");
					Statement stmt = sys.createStatement();
					ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM DBA_USERS WHERE USERNAME LIKE 'ORDS%'")) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
		}
	}

	/**
	 * Asked on a terminal (made by script(1)), a wrong administrator password is asked for again;
	 * the features chosen after the install are written to the global settings.
	 */
	@Test
	void asksAgainForWrongPassword(@TempDir Path dir) throws Exception {
		try (AutoCloseable db = RunningServer.databaseFolder(dir.resolve("db"))) {
			DriverManager.getConnection(URL, "SYS", "sys").close();
			Path params = dir.resolve("ords_params.properties");
			Files.writeString(params, "db.hostname=localhost\ndb.port=1521\ndb.servicename=installdb\n"
					+ "user.public.password=pub\n");
			// The child JVM uses the same java binary and class path; it gets the database folder
			// as a -D system property, since a child process does not inherit the parent's system
			// properties.
			String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
			String command = java + " -D" + "oracle.stub.db.folder=" + dir.resolve("db") + " -cp "
					+ System.getProperty("java.class.path") + " " + Main.class.getName() + " --config " + dir.resolve("conf")
					+ " schema --parameterFile " + params + " --logDir " + dir.resolve("logs");
			// script -qec runs the command quietly under a pseudo-terminal and returns the
			// command's exit code, with its transcript file set to /dev/null; stderr is merged so
			// one stream holds all output.
			Process process = new ProcessBuilder("script", "-qec", command, "/dev/null").redirectErrorStream(true).start();
			try (OutputStream in = process.getOutputStream()) {
				// Lines are typed one at a time with a 300 ms pause after each, so each arrives
				// after its prompt; a wrong password comes before the right one.
				for (String line : new String[] { "SYS", "wrong", "wrong", "SYS", "sys", "sys", "", "", "", "", "4" }) {
					in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
					in.flush();
					Thread.sleep(300);
				}
			}
			// Reading to the end of the output blocks until the child closes it; waitFor then
			// limits the wait to 120 seconds.
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(process.waitFor(120, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue(), output);
			assertTrue(output.contains("ORA-01017"), output);
			assertTrue(output.contains(SetupMessages.getString("TRY_AGAIN").trim()), output);
			try (Connection pub = DriverManager.getConnection(URL, "ORDS_PUBLIC_USER", "pub")) {
				assertTrue(pub.isValid(1));
			}
			assertTrue(output.contains(SDWInstallMessages.getString("PROMPT_ADD_FEATURE")), output);
			ConfigurationMap settings = ConfigurationMap.read(dir.resolve("conf/global/settings.xml"));
			// The features chosen at the prompt leave feature.sdw false and database.api.enabled
			// true in the global settings.
			assertEquals("false true", settings.get("feature.sdw") + " " + settings.get("database.api.enabled"));
		}
	}
}
