/*
 * Starts the standalone server against a database folder, creates an HR schema user enabled for
 * REST, and sends Basic-authenticated requests to a probe servlet that requires the
 * ResourceModules privilege. The server finds the probe through a provider index written into a
 * temporary folder and passed in as a class loader. Requests under /ords/hr/ with HR's database
 * password succeed, while a wrong password or a path outside the schema gets 401. A file user
 * without the needed role gets 403. The server and the database folder are closed after each test.
 */
package oracle.dbtools.common.jdbc.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.di.Container;
import oracle.dbtools.entrypoint.RunningServer;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;

/**
 * A database user signs in, on the running standalone server, to a resource that requires the
 * built-in ResourceModules privilege, below the path of its schema enabled for REST.
 */
class JDBCSchemaAuthenticatorTest {

	/** Requires ResourceModules; answers the user and whether it holds SQL Administrator. */
	@Provides
	@Dispatches(@PathTemplate("/probe"))
	@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
	public static class Probe extends HttpServlet {
		/**
		 * The body shows who signed in and the result of the role check, so a single response
		 * tells the test both things.
		 */
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print(req.getRemoteUser() + " " + req.isUserInRole("SQL Administrator"));
		}

		private static final long serialVersionUID = 1L;
	}

	/**
	 * JUnit supplies a fresh folder for each test; the database, the configuration and the
	 * provider index all live under it.
	 */
	@TempDir
	Path dir;

	private AutoCloseable databaseFolder;

	private RunningServer server;

	/**
	 * Closes the server before the database folder it uses; either one may be null if the test
	 * failed before creating it.
	 */
	@AfterEach
	void stop() throws Exception {
		if (server != null) {
			server.close();
		}
		if (databaseFolder != null) {
			databaseFolder.close();
		}
	}

	@Test
	void schemaUserSignsInBelowItsSchemaWithRightPasswordOnly() throws Exception {
		// Opened before the JDBC connection below and kept open until stop closes it.
		databaseFolder = RunningServer.databaseFolder(dir.resolve("db"));
		try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/restsqldb", "SYS", "sys");
				Statement stmt = sys.createStatement()) {
			// The public user is the pool's connecting user, set in pool.xml below. HR gets a
			// password, a schema, PDB_DBA and an ENABLED row in the schemas table, which makes hr/
			// a schema path the server accepts.
			stmt.execute("CREATE USER ORDS_PUBLIC_USER PASSWORD 'pub'");
			stmt.execute("CREATE USER HR PASSWORD 'hr'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			stmt.execute("GRANT PDB_DBA TO HR");
			stmt.execute("INSERT INTO ORDS_METADATA.ORDS_SCHEMAS (PARSING_SCHEMA, STATUS) VALUES ('HR', 'ENABLED')");
		}
		Path conf = dir.resolve("conf");
		// The server reads these global and default pool settings files from conf.
		RunningServer.settings(conf.resolve("global/settings.xml"), "restEnabledSql.active", "true");
		RunningServer.settings(conf.resolve("databases/default/pool.xml"), "db.hostname", "localhost", "db.port",
				"1521", "db.servicename", "restsqldb", "db.username", "ORDS_PUBLIC_USER", "db.password", "pub");
		// Created with no roles; it is used for the 403 case below.
		FileCredentialsStore.realm("test", conf.resolve("global/credentials")).createUser("carol", "pw".toCharArray());
		// the program's providers, and the probe
		Path index = dir.resolve("index");
		Files.createDirectories(index.resolve("META-INF"));
		// The index lists the probe class; the URLClassLoader makes this folder's index visible
		// next to the parent loader's resources.
		Files.writeString(index.resolve(Container.INDEX), Probe.class.getName() + "\n");
		ClassLoader loader = new URLClassLoader(new URL[] { index.toUri().toURL() }, getClass().getClassLoader());
		// A free port is picked for each run, and the base URL uses the /ords/ context path.
		int port = RunningServer.freePort();
		server = RunningServer.start(loader, conf, "--port", "" + port);
		String base = "http://localhost:" + port + "/ords/";

		// The schema segment hr comes before the probe's path template; a 200 with body "hr true"
		// shows that HR signed in and that the role check passed.
		HttpResponse<String> right = get(base + "hr/probe", "hr", "hr");
		assertEquals(200, right.statusCode(), right.body());
		assertEquals("hr true", right.body());
		// Same user with a wrong password: authentication fails with 401, not 403.
		assertEquals(401, get(base + "hr/probe", "hr", "wrong").statusCode());
		// not below a schema: the pool's mode (restEnabledSql.active alone) takes enabled schemas only
		assertEquals(401, get(base + "probe", "hr", "hr").statusCode());
		// a file user without the role SQL Developer does not hold ResourceModules
		assertEquals(403, get(base + "hr/probe", "carol", "pw").statusCode());
	}

	/** Retries until the server listens. */
	private static HttpResponse<String> get(String uri, String user, String password) throws Exception {
		// Basic credentials are base64 of user:password in UTF-8.
		HttpRequest request = HttpRequest.newBuilder(URI.create(uri)).header("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8))).build();
		return RunningServer.send(HttpClient.newHttpClient(), request);
	}
}
