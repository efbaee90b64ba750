/*
 * Checks the WHERE-filter validation service of the data load feature over HTTP. The test creates
 * HR with an ITEMS table that has a quoted mixed-case column, then starts the server as HR. It
 * posts filters one at a time and expects result 0 for a valid filter, 1 for a refused keyword, 2
 * for an unknown token, 3 for an unclosed string and 4 for a query the database rejects. Requests
 * naming an unknown table, or over 32 KB, must fail with 500. check asserts a 200 and parses the
 * answer, body builds the JSON and post sends it.
 */
package oracle.dataingest.ords.whereclausefilter;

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
 * The check of a data load's WHERE filter on the running standalone server, posted by the
 * schema's database user.
 */
class ADPDIWhereClauseValidationTest {

	@TempDir
	Path dir;

	private AutoCloseable databaseFolder;

	private RunningServer server;

	/**
	 * Set only after the server has started, since the port is part of it; post reads it, so check
	 * and post work only from then on.
	 */
	private String uri;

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
	void checksFilters() throws Exception {
		databaseFolder = RunningServer.databaseFolder(dir.resolve("db"));
		try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/ingestdb", "SYS", "sys");
				Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'hr'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			stmt.execute("INSERT INTO ORDS_METADATA.ORDS_SCHEMAS (PARSING_SCHEMA, STATUS) VALUES ('HR', 'ENABLED')");
			// "Mixed" is a quoted column name that keeps its case; filters below use it both
			// quoted and unquoted.
			stmt.execute("CREATE TABLE HR.ITEMS (ID NUMBER, NAME VARCHAR2(20), \"Mixed\" NUMBER)");
			stmt.execute("INSERT INTO HR.ITEMS VALUES (1, 'a', 0), (2, 'b', 0)");
		}
		Path conf = dir.resolve("conf");
		RunningServer.settings(conf.resolve("global/settings.xml"), "feature.sdw", "true");
		RunningServer.settings(conf.resolve("databases/default/pool.xml"), "db.servicename", "ingestdb",
				"db.username", "HR", "db.password", "hr", "restEnabledSql.active", "true");
		int port = RunningServer.freePort();
		server = RunningServer.start(conf, "--port", "" + port);
		uri = "http://localhost:" + port + "/ords/hr/_adpdi/whereclausevalidation";

		// Covers a doubled quote inside a string, a signed exponent number, a quoted column, a
		// function call and LIKE; all must pass with result 0 and an empty invalidTokenStr, as
		// must an empty filter.
		JsonNode valid = check("where NAME = 'it''s' and (ID > -1.5e+2 or \"Mixed\" <> 0) and upper(NAME) like 'A%'");
		assertEquals(0, valid.get("result").asInt(), valid.toString());
		assertEquals("", valid.get("invalidTokenStr").asText());
		assertEquals(0, check("").get("result").asInt());

		// delete is refused even after a valid predicate, and the message quotes the word.
		JsonNode blacklisted = check("ID = 1 or delete");
		assertEquals(1, blacklisted.get("result").asInt(), blacklisted.toString());
		assertEquals("delete", blacklisted.get("invalidTokenStr").asText());
		assertTrue(blacklisted.get("message").asText().contains("'delete'"), blacklisted.toString());

		// PRICE is not a column of ITEMS, so it comes back as the invalid token.
		JsonNode unknown = check("PRICE > 1");
		assertEquals(2, unknown.get("result").asInt(), unknown.toString());
		assertEquals("PRICE", unknown.get("invalidTokenStr").asText());
		assertEquals(2, check("ID = 1 -- and").get("result").asInt()); // no comments
		assertEquals(2, check("mixed = 1").get("result").asInt()); // a quoted name keeps its case
		// An opening quote with no closing one gives result 3.
		assertEquals(3, check("NAME = 'a").get("result").asInt());

		// permitted tokens, but no valid SQL: the trial query's error
		JsonNode syntax = check("ID >");
		assertEquals(4, syntax.get("result").asInt(), syntax.toString());
		assertTrue(syntax.get("message").asText().startsWith("ORA-"), syntax.toString());

		// an unknown table, and a body over 32 KB, are refused
		assertEquals(500, post("{\"owner\": \"HR\", \"tableName\": \"NOSUCH\", \"filter\": \"\", \"linkName\": \"\"}")
				.statusCode());
		// "ID = 1" is 6 characters, and 33000 spaces make 33006, above the 32768 of 32 KB even
		// before the JSON around it.
		assertEquals(500, post(body("ID = 1" + " ".repeat(33000))).statusCode());
	}

	/**
	 * Every call must get a 200: a rejected filter is reported in the result field, not as an HTTP
	 * error.
	 */
	private JsonNode check(String filter) throws Exception {
		HttpResponse<String> response = post(body(filter));
		assertEquals(200, response.statusCode(), response.body());
		return new ObjectMapper().readTree(response.body());
	}

	/**
	 * Backslashes are escaped before double quotes, so the backslash added for each quote is not
	 * escaped a second time; without this, the "Mixed" filter would break the JSON.
	 */
	private static String body(String filter) {
		return "{\"owner\": \"HR\", \"tableName\": \"ITEMS\", \"filter\": \""
				+ filter.replace("\\", "\\\\").replace("\"", "\\\"") + "\", \"linkName\": \"\"}";
	}

	/**
	 * Basic credentials hr:hr match the user the pool connects as.
	 */
	private HttpResponse<String> post(String body) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(uri))
				.header("Authorization",
						"Basic " + Base64.getEncoder().encodeToString("hr:hr".getBytes(StandardCharsets.UTF_8)))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return RunningServer.send(HttpClient.newHttpClient(), request);
	}
}
