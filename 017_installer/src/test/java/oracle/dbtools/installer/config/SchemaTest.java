package oracle.dbtools.installer.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.entrypoint.Main;
import oracle.dbtools.entrypoint.RunningServer;

/**
 * The schema, validate and uninstall-legacy commands, run silently from a parameter file against
 * the database stand-in.
 */
class SchemaTest {

	private static final String URL = "jdbc:oracle:thin:@//localhost:1521/installdb";

	@Test
	void installsValidatesAndUninstalls(@TempDir Path dir) throws Exception {
		try (AutoCloseable db = RunningServer.databaseFolder(dir.resolve("db"))) {
			DriverManager.getConnection(URL, "SYS", "sys").close();
			Path params = dir.resolve("ords_params.properties");
			Files.writeString(params, "db.hostname=localhost\ndb.port=1521\ndb.servicename=installdb\n"
					+ "sys.user=SYS\nsys.password=sys\nuser.public.password=pub\nords.schema.password=meta\n");
			Path logs = dir.resolve("logs");

			assertEquals(0, Main.run("--config", dir.resolve("conf").toString(), "schema", "--silent",
					"--parameterFile", params.toString(), "--logDir", logs.toString()));
			try (Connection pub = DriverManager.getConnection(URL, "ORDS_PUBLIC_USER", "pub");
					Statement stmt = pub.createStatement();
					ResultSet rs = stmt.executeQuery("SELECT VERSION, STATUS FROM ORDS_METADATA.ORDS_VERSION")) {
				assertTrue(rs.next());
				assertEquals("VALID", rs.getString(2));
			}
			try (Stream<Path> files = Files.list(logs)) {
				assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("ords_install_core")));
			}

			assertEquals(0, Main.run("--config", dir.resolve("conf").toString(), "validate", "--silent",
					"--parameterFile", params.toString(), "--logDir", logs.toString()));

			assertEquals(0, Main.run("--config", dir.resolve("conf").toString(), "uninstall-legacy", "--silent",
					"--parameterFile", params.toString(), "--logDir", logs.toString()));
			try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys");
					Statement stmt = sys.createStatement();
					ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM DBA_USERS WHERE USERNAME LIKE 'ORDS%'")) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
		}
	}
}
