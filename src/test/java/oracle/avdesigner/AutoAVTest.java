/*
 * Checks the analytic-view model service end to end. As SYS, the test creates the SH user and
 * schema and enables the schema for the REST layer. As SH, it builds a PRODUCTS dimension and a
 * SALES fact table that references it. It then writes the server settings, starts the server on a
 * free port and posts the same JSON request twice, once with the real fact table and once with a
 * missing one. The first call must return a JSON model and leave a COMPLETE row keyed by the
 * progress key; the second must fail with a 400 JSON error.
 */
package oracle.avdesigner;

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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.entrypoint.RunningServer;

/**
 * The analytic-view model made from a fact table on the running standalone server, posted by the
 * schema's database user.
 */
class AutoAVTest {

	/**
	 * Service autoavdb is also the db.servicename given to the server's pool below, so the test's
	 * SYS and SH connections and the server reach the same database.
	 */
	private static final String URL = "jdbc:oracle:thin:@//localhost:1521/autoavdb";

	@TempDir
	Path dir;

	/**
	 * Set only once the test reaches RunningServer.databaseFolder, so it stays null if the test
	 * fails earlier, which is why stop checks it.
	 */
	private AutoCloseable databaseFolder;

	private RunningServer server;

	/**
	 * Runs after the test even when an assertion fails, and closes the server before the database
	 * folder, the reverse of the order they were opened in.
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
	void makesTheModelOfAFactTable() throws Exception {
		// Opened before the first JDBC connection below, with its files under the temporary
		// directory.
		databaseFolder = RunningServer.databaseFolder(dir.resolve("db"));
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER SH PASSWORD 'sh'");
			stmt.execute("CREATE SCHEMA SH AUTHORIZATION SH");
			// Registers SH as an enabled schema in the REST metadata, which the /ords/sh/ path of
			// the request below relies on.
			stmt.execute("INSERT INTO ORDS_METADATA.ORDS_SCHEMAS (PARSING_SCHEMA, STATUS) VALUES ('SH', 'ENABLED')");
		}
		try (Connection sh = DriverManager.getConnection(URL, "SH", "sh"); Statement stmt = sh.createStatement()) {
			// CATEGORY is the column the returned model is expected to use as a level, as the
			// levelName check shows.
			stmt.execute("create table PRODUCTS (PROD_ID number(6) primary key, PROD_NAME varchar2(30) not null,"
					+ " CATEGORY varchar2(20))");
			stmt.execute("insert into PRODUCTS values (1, 'Apple', 'FRUIT'), (2, 'Pear', 'FRUIT'), (3, 'Carrot', 'VEG'),"
					+ " (4, 'Leek', 'VEG')");
			// SALES references PRODUCTS, which links fact to dimension; its six rows cover all
			// four products, with two each for products 1 and 2.
			stmt.execute("create table SALES (PROD_ID number(6) references PRODUCTS, QUANTITY number(6), AMOUNT number(10,2))");
			stmt.execute("insert into SALES values (1, 3, 4.50), (2, 1, 2.25), (3, 5, 1.10), (4, 2, 3.75), (1, 7, 9.80),"
					+ " (2, 4, 6.00)");
		}
		Path conf = dir.resolve("conf");
		// The pool connects as SH to autoavdb, the same user and service the test itself used, so
		// the server sees the tables just made.
		RunningServer.settings(conf.resolve("global/settings.xml"), "feature.sdw", "true");
		RunningServer.settings(conf.resolve("databases/default/pool.xml"), "db.servicename", "autoavdb",
				"db.username", "SH", "db.password", "sh", "restEnabledSql.active", "true");
		// The port is chosen before start so the request URI can be built from it.
		int port = RunningServer.freePort();
		server = RunningServer.start(conf, "--port", "" + port);
		String uri = "http://localhost:" + port + "/ords/sh/_adpavd/_services/autoav/";
		// The %s is the fact table, filled in by String.format: SALES for the good call, NOSUCH
		// for the failing one. Every other field stays the same, including progresskey SALES_AV_1,
		// which names the row checked in av_models.
		String body = "{\"fact\": \"%s\", \"sources\": \"PRODUCTS\", \"owner\": \"SH\", \"name\": \"SALES_AV\","
				+ " \"caption\": \"Sales\", \"description\": \"Sales by product\", \"code\": \"P1\", \"accuracy\": 100,"
				+ " \"progresskey\": \"SALES_AV_1\"}";

		HttpResponse<String> response = post(uri, String.format(body, "SALES"));
		// The body is the assertion message, so a wrong status shows the server's error text.
		assertEquals(200, response.statusCode(), response.body());
		assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
		JsonNode model = new ObjectMapper().readTree(response.body());
		// Checked on the raw text, so these keys must be written with no space after the colon.
		assertTrue(response.body().contains("\"factTable\":\"SALES\""), response.body());
		assertTrue(response.body().contains("\"levelName\":\"CATEGORY\""), response.body());
		assertTrue(model.isObject());
		// Read as SYS from the REST metadata schema; the row is found by the progresskey value
		// SALES_AV_1, not by the model name SALES_AV.
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement();
				ResultSet rs = stmt.executeQuery("select status from ords_metadata.av_models where owner = 'SH' and name = 'SALES_AV_1'")) {
			assertTrue(rs.next());
			assertEquals("COMPLETE", rs.getString(1));
		}

		// Same request with a fact table that does not exist; a 400 whose JSON has both error and
		// message fields is expected.
		HttpResponse<String> error = post(uri, String.format(body, "NOSUCH"));
		assertEquals(400, error.statusCode(), error.body());
		JsonNode json = new ObjectMapper().readTree(error.body());
		assertTrue(json.has("error") && json.has("message"), error.body());
	}

	/**
	 * Sends the JSON with Basic credentials sh:sh, the same user the pool connects as, using a new
	 * HttpClient for each call.
	 */
	private static HttpResponse<String> post(String uri, String body) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(uri))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("sh:sh".getBytes(StandardCharsets.UTF_8)))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return RunningServer.send(HttpClient.newHttpClient(), request);
	}
}
