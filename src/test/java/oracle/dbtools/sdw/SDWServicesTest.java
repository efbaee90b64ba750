/*
 * Sets up a database folder and, as SYS, creates a schema with two tables joined by a foreign key,
 * then marks the schema enabled in the REST schema table. It writes global and pool settings that
 * turn on feature.sdw and REST-enabled SQL, and starts the server on a free port. Each request
 * goes through post, which signs in with Basic credentials for the schema and posts a body to the
 * formatter, joiner or autotrace service. The checks cover the formatted text, a join condition
 * between the tables, a JSON trace without errors, and the refusal of bodies that are not sent as
 * SQL.
 */
package oracle.dbtools.sdw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.entrypoint.RunningServer;

/**
 * The SQL Developer Web services on the running server, with feature.sdw on, for a REST-enabled
 * schema signed in with its database password.
 */
class SDWServicesTest {

	@TempDir
	Path dir;

	/**
	 * Handle on the database folder the test opens; stop closes it after the server.
	 */
	private AutoCloseable databaseFolder;

	private RunningServer server;

	/**
	 * The services' root URL, set once the port is known; post appends each service path to it.
	 */
	private String base;

	@AfterEach
	void stop() throws Exception {
		// Both fields stay null when the test fails before setting them, so each is checked before
		// closing.
		if (server != null) {
			server.close();
		}
		if (databaseFolder != null) {
			databaseFolder.close();
		}
	}

	@Test
	void formatsJoinsAndTraces() throws Exception {
		databaseFolder = RunningServer.databaseFolder(dir.resolve("db"));
		try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/sdwdb", "SYS", "sys");
				Statement stmt = sys.createStatement()) {
			// The schema must exist and be enabled in ORDS_METADATA.ORDS_SCHEMAS before the server
			// starts, since the services are reached under /ords/hr; EMP's foreign key to DEPT
			// gives the joiner a relationship to join on.
			stmt.execute("CREATE USER HR PASSWORD 'hr'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			stmt.execute("INSERT INTO ORDS_METADATA.ORDS_SCHEMAS (PARSING_SCHEMA, STATUS) VALUES ('HR', 'ENABLED')");
			stmt.execute("CREATE TABLE HR.DEPT (DEPTNO NUMBER PRIMARY KEY, DNAME VARCHAR2(20))");
			stmt.execute("CREATE TABLE HR.EMP (EMPNO NUMBER PRIMARY KEY, ENAME VARCHAR2(20), "
					+ "DEPTNO NUMBER CONSTRAINT EMP_DEPT_FK REFERENCES HR.DEPT (DEPTNO))");
		}
		Path conf = dir.resolve("conf");
		// The pool signs in as the same schema whose password post sends, so the Basic credentials
		// match a database user.
		RunningServer.settings(conf.resolve("global/settings.xml"), "feature.sdw", "true");
		RunningServer.settings(conf.resolve("databases/default/pool.xml"), "db.servicename", "sdwdb",
				"db.username", "HR", "db.password", "hr", "restEnabledSql.active", "true");
		int port = RunningServer.freePort();
		server = RunningServer.start(conf, "--port", "" + port);
		base = "http://localhost:" + port + "/ords/hr/_sdw/_services/";

		// The formatter gets lower-case SQL and must return it with the keyword and the column in
		// upper case.
		HttpResponse<String> formatted = post("formatter/", "application/sql", "select ename from emp where deptno=10");
		assertEquals(200, formatted.statusCode(), formatted.body());
		assertTrue(formatted.body().contains("SELECT"), formatted.body());
		assertTrue(formatted.body().contains("ENAME"), formatted.body());
		// text beyond ASCII comes back as it was sent
		formatted = post("formatter/", "application/sql", "select ename from emp where ename='Łukasz'");
		assertTrue(formatted.body().contains("'Łukasz'"), formatted.body());

		HttpResponse<String> joined = post("joiner/", "application/json",
				"{\"objects\": [{\"owner\": \"HR\", \"object_name\": \"EMP\"}, {\"owner\": \"HR\", \"object_name\": \"DEPT\"}]}");
		assertEquals(200, joined.statusCode(), joined.body());
		// Collapsing runs of whitespace lets the checks ignore the joiner's line layout; the
		// pattern accepts the equality with the aliases A and B in either order.
		String join = joined.body().replaceAll("\\s+", " ");
		assertTrue(join.contains("FROM"), join);
		assertTrue(join.matches("(?s).*\\bA\\.DEPTNO\\s*=\\s*B\\.DEPTNO.*|.*\\bB\\.DEPTNO\\s*=\\s*A\\.DEPTNO.*"), join);

		HttpResponse<String> traced = post("autotrace/", "application/sql", "select * from emp");
		assertEquals(200, traced.statusCode(), traced.body());
		assertTrue(traced.headers().firstValue("Content-Type").orElse("").startsWith("application/json"), traced.headers().toString());
		JsonNode trace = new ObjectMapper().readTree(traced.body());
		// JsonNode.get returns null for an absent field, so the body parsed as JSON and has no
		// errors member.
		assertTrue(trace.get("errors") == null, traced.body());
		assertTrue(traced.body().contains("\"execute count\""), traced.body());

		// A text/plain body and a body with no Content-Type at all, the latter sent by passing
		// null to post, are both refused with 415.
		assertEquals(415, post("autotrace/", "text/plain", "select 1 from dual").statusCode());
		assertEquals(415, post("autotrace/", null, "select 1 from dual").statusCode());
	}

	/**
	 * Builds a POST to base plus the service path with Basic credentials for the schema; with a
	 * null type no Content-Type header is set at all.
	 */
	private HttpResponse<String> post(String service, String type, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + service))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("hr:hr".getBytes(StandardCharsets.UTF_8)))
				.POST(HttpRequest.BodyPublishers.ofString(body));
		if (type != null) {
			request.header("Content-Type", type);
		}
		return RunningServer.send(HttpClient.newHttpClient(), request.build());
	}
}
