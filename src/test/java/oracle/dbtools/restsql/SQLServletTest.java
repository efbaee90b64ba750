package oracle.dbtools.restsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.entrypoint.RunningServer;

/**
 * REST-enabled SQL on the running standalone server over HTTPS: scripts and JSON requests sent to
 * /ords/hr/_/sql by the schema's database user, on the database stand-in.
 */
class SQLServletTest {

	@TempDir
	Path dir;

	private AutoCloseable databaseFolder;

	private RunningServer server;

	@AfterEach
	void stop() throws Exception {
		// The server stops before the database folder closes, the reverse of the order they
		// started in.
		if (server != null) {
			server.close();
		}
		if (databaseFolder != null) {
			databaseFolder.close();
		}
	}

	@Test
	void runsScriptsAndStatements() throws Exception {
		// Kept in a field so stop() closes it even when an assertion fails.
		databaseFolder = RunningServer.databaseFolder(dir.resolve("db"));
		try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/restsqldb", "SYS", "sys");
				Statement stmt = sys.createStatement()) {
			// ORDS_PUBLIC_USER is the pool's user. HR is the schema user whose password the Basic
			// credentials are checked against.
			stmt.execute("CREATE USER ORDS_PUBLIC_USER PASSWORD 'pub' ADMIN");
			stmt.execute("CREATE USER HR PASSWORD 'hr'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			// Only a schema marked ENABLED here is served under /ords/hr.
			stmt.execute("INSERT INTO ORDS_METADATA.ORDS_SCHEMAS (PARSING_SCHEMA, STATUS) VALUES ('HR', 'ENABLED')");
		}
		Path conf = dir.resolve("conf");
		String[] db = { "db.hostname", "localhost", "db.port", "1521", "db.servicename", "restsqldb", "db.username",
				"ORDS_PUBLIC_USER", "db.password", "pub" };
		// The default pool needs no pool segment in the path, so /ords/hr/_/sql reaches it.
		write(conf.resolve("databases/default/pool.xml"), db, "restEnabledSql.active", "true");
		// a pool where REST-enabled SQL is not active (its schema users sign in all the same)
		write(conf.resolve("databases/off/pool.xml"), db, "jdbc.auth.enabled", "true");
		// A free port keeps runs from colliding, and the server listens on it over HTTPS only.
		int port = RunningServer.freePort();
		server = RunningServer.start(conf, "--secure-port", "" + port, "--secure-host", "localhost");
		String sql = "https://localhost:" + port + "/ords/hr/_/sql";

		// a script: each statement with its output, update count or rows
		JsonNode items = items(send(sql, "hr", "application/sql", "create table t (id number, name varchar2(10));\n"
				+ "insert into t values (1, 'a');\ninsert into t values (2, 'b');\ncommit;\n"
				+ "select id, name from t order by id;\n"));
		// Five statements give five items, and commit gets an item too.
		assertEquals(5, items.size(), items.toString());
		assertEquals("ddl", items.get(0).get("statementType").asText());
		assertEquals(1, items.get(1).get("result").asInt());
		assertEquals(3, items.get(2).get("statementPos").get("startLine").asInt(), items.toString());
		assertEquals("[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]",
				items.get(4).get("resultSet").get("items").toString());
		assertEquals(401, send(sql, "wrong", "application/sql", "select 1 from dual").statusCode());

		// JSON: the page asked for, from its first row, with the binds as parameters
		String query = "{\"statementText\": \"select id from t where id >= :low order by id\", \"binds\": "
				+ "[{\"name\": \"low\", \"data_type\": \"NUMBER\", \"value\": 1}], ";
		// Offset 0 with limit 1 returns id 1, and hasMore is true because id 2 exists.
		JsonNode first = items(send(sql, "hr", "application/json", query + "\"offset\": 0, \"limit\": 1}")).get(0);
		assertEquals("[{\"id\":1}]", first.get("resultSet").get("items").toString());
		assertTrue(first.get("resultSet").get("hasMore").asBoolean());
		// Offset 1 with limit 5 returns only id 2, since the table holds two rows, so hasMore is
		// false.
		JsonNode second = items(send(sql, "hr", "application/json", query + "\"offset\": 1, \"limit\": 5}")).get(0);
		assertEquals("[{\"id\":2}]", second.get("resultSet").get("items").toString());
		assertFalse(second.get("resultSet").get("hasMore").asBoolean());

		// binds reach the script engine's statements too
		JsonNode insert = items(send(sql, "hr", "application/json", "{\"statementText\": \"insert into t values (:id, 'c')\", "
				+ "\"binds\": [{\"name\": \"id\", \"data_type\": \"NUMBER\", \"value\": 3}]}")).get(0);
		assertEquals(1, insert.get("result").asInt(), insert.toString());

		// a wrong statement reports its error, and the next one runs
		items = items(send(sql, "hr", "application/sql", "select * from nosuch;\nselect count(*) n from t where id = 3;\n"));
		// 942 is ORA-00942, table or view does not exist. The count of 1 relies on the row from
		// the previous request still being there.
		assertEquals(942, items.get(0).get("errorCode").asInt(), items.toString());
		assertEquals("[{\"n\":1}]", items.get(1).get("resultSet").get("items").toString());

		// SET AUTOCOMMIT reaches the engine, which refuses it at REST-enabled SQL's level and stops
		items = items(send(sql, "hr", "application/sql", "set autocommit on\nselect 1 from dual;\n"));
		// Only one item comes back: the refused SET AUTOCOMMIT stops the script, so the select
		// never runs.
		assertEquals(1, items.size(), items.toString());
		assertEquals("sqlplus", items.get(0).get("statementType").asText());
		assertTrue(items.get(0).get("errorMessage").asText().contains("SET AUTOCOMMIT"), items.toString());

		// SET runs at that level; SET TNS and the commands of a stricter level are refused as restricted
		items = items(send(sql, "hr", "application/sql", "set sqlformat csv\nset tns /tmp\napex export -applicationid 1\nvault list\n"));
		// set sqlformat csv runs cleanly, and each restricted command after it still gets its own
		// error item, so the script goes on past them.
		assertFalse(items.get(0).has("errorMessage"), items.toString());
		assertTrue(items.get(1).get("errorMessage").asText().contains("SP2-0738: Restricted command \"SET TNS\""), items.toString());
		assertTrue(items.get(2).get("errorMessage").asText().contains("SP2-0738: Restricted command \"APEX\""), items.toString());
		assertTrue(items.get(3).get("errorMessage").asText().contains("SP2-0738: Restricted command \"VAULT\""), items.toString());

		// GET describes the database
		HttpResponse<String> about = client().send(request(sql, "hr").GET().build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, about.statusCode(), about.body());
		assertTrue(new ObjectMapper().readTree(about.body()).has("database_product_name"), about.body());

		// not active in the pool: refused
		HttpResponse<String> off = send("https://localhost:" + port + "/ords/off/hr/_/sql", "hr", "application/sql",
				"select 1 from dual");
		// The off pool answers 503 even though its jdbc.auth.enabled setting lets hr sign in.
		assertEquals(503, off.statusCode(), off.body());
		assertTrue(off.body().contains("REST-enabled SQL is disabled"), off.body());
	}

	private static JsonNode items(HttpResponse<String> response) throws Exception {
		// The status is checked first so a failure shows the body rather than a missing items
		// node.
		assertEquals(200, response.statusCode(), response.body());
		return new ObjectMapper().readTree(response.body()).get("items");
	}

	/** Posts the body as HR, retrying until the server listens. */
	private static HttpResponse<String> send(String uri, String password, String type, String body) throws Exception {
		HttpRequest request = request(uri, password).header("Content-Type", type)
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return RunningServer.send(client(), request);
	}

	private static HttpRequest.Builder request(String uri, String password) {
		// The user is always hr, and only the password changes, so "wrong" gets the 401.
		return HttpRequest.newBuilder(URI.create(uri)).header("Authorization",
				"Basic " + Base64.getEncoder().encodeToString(("hr:" + password).getBytes(StandardCharsets.UTF_8)));
	}

	/** A client trusting the server's self-signed certificate. */
	private static HttpClient client() throws Exception {
		SSLContext ssl = SSLContext.getInstance("TLS");
		// A null key manager means the client presents no certificate of its own.
		ssl.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		return HttpClient.newBuilder().sslContext(ssl).build();
	}

	/** Writes a settings file of the given names and values. */
	private static void write(Path file, String[] settings, String... more) throws Exception {
		// The result is settings followed by more, read as alternating names and values. Settings
		// itself is left unchanged.
		String[] all = Arrays.copyOf(settings, settings.length + more.length);
		System.arraycopy(more, 0, all, settings.length, more.length);
		RunningServer.settings(file, all);
	}
}
