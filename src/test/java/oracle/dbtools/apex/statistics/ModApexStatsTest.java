/*
 * Checks the server's statistics endpoints over HTTP. Two users are created in a file credential
 * store, admin with the Listener Administrator role and bob with none; an anonymous request gets
 * 401 and bob gets 403. Two reports read by admin, with a 404 request between them, are compared
 * to check the counters for pages, bytes, errors, active requests, uptime and timing. The errors
 * and log lists are read, cleared with DELETE and read again. DELETE on the report itself is
 * refused with 405.
 */
package oracle.dbtools.apex.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.entrypoint.RunningServer;

/**
 * The statistics of the running standalone server, over real HTTP.
 */
class ModApexStatsTest {

	@TempDir
	Path dir;

	private RunningServer server;

	@AfterEach
	void stop() throws Exception {
		if (server != null) {
			server.close();
		}
	}

	@Test
	void countsServedRequestsAndClearsItsLists() throws Exception {
		Path conf = dir.resolve("conf");
		// Writes a settings file with no extra options, so the server runs on its defaults.
		RunningServer.settings(conf.resolve("global/settings.xml"));
		// Both users get the password pw, which send pairs with whatever user name it is given.
		FileCredentialsStore.realm("test", conf.resolve("global/credentials")).createUser("admin", "pw".toCharArray(),
				"Listener Administrator");
		FileCredentialsStore.realm("test", conf.resolve("global/credentials")).createUser("bob", "pw".toCharArray());
		int port = RunningServer.freePort();
		// Taken just before start, so the measured time can only be lower than the server's real
		// uptime.
		long started = System.currentTimeMillis();
		server = RunningServer.start(conf, "--port", "" + port);
		String stats = "http://localhost:" + port + "/ords/_/statistics/";
		// Ensures at least one whole second has passed before the uptime is compared.
		Thread.sleep(1000);

		assertEquals(401, send("GET", stats, null).statusCode());
		assertEquals(403, send("GET", stats, "bob").statusCode());
		HttpResponse<String> first = send("GET", stats, "admin");
		assertEquals(200, first.statusCode(), first.body());
		HttpResponse<String> notFound = send("GET", "http://localhost:" + port + "/ords/no/such/thing", "admin");
		assertEquals(404, notFound.statusCode());
		JsonNode before = json(first);
		JsonNode after = json(send("GET", stats, "admin"));

		// the first report's own request and the one not found, with its error page; up since the start
		assertEquals(before.get("pages_served").asLong() + 2, after.get("pages_served").asLong());
		// bytes_sent must rise by at least the two bodies' lengths, since headers may add more;
		// the 404 body must be non-empty, so an error page was sent.
		assertTrue(after.get("bytes_sent").asLong() >= before.get("bytes_sent").asLong() + first.body().length()
				+ notFound.body().length() && !notFound.body().isEmpty());
		// Whole seconds by integer division: for example, 1450 ms elapsed gives 1, and the
		// reported uptime must be at least that.
		assertTrue(after.get("uptime").asLong() >= (System.currentTimeMillis() - started) / 1000, after.toString());
		assertEquals(before.get("total_errors").asLong() + 1, after.get("total_errors").asLong());
		assertEquals(1, after.get("active_requests").asInt()); // this one
		assertTrue(after.get("total_times").get("maximum").asDouble() >= after.get("total_times").get("median").asDouble());
		// The errors field holds the URL of the errors list, built from the report URL.
		assertEquals(stats + "errors", after.get("errors").asText());

		JsonNode errors = json(send("GET", stats + "errors", "admin")).get("items");
		assertTrue(errors.get(0).get("message").asText().contains("/ords/no/such/thing 404"), errors.toString());
		assertEquals(204, send("DELETE", stats + "errors", "admin").statusCode());
		assertEquals(0, json(send("GET", stats + "errors", "admin")).get("items").size());

		assertTrue(json(send("GET", stats + "log", "admin")).get("items").size() > 1);
		// After the DELETE, the log holds only entries made since then, the first being the DELETE
		// itself with its 204 status.
		assertEquals(204, send("DELETE", stats + "log", "admin").statusCode());
		JsonNode log = json(send("GET", stats + "log", "admin")).get("items");
		assertEquals(1, log.size(), log.toString()); // the clearing request itself
		assertTrue(log.get(0).get("message").asText().startsWith("DELETE /ords/_/statistics/log 204"));
		// DELETE is accepted on the errors and log lists but not on the report.
		assertEquals(405, send("DELETE", stats, "admin").statusCode());
	}

	/**
	 * Asserts a 200 before parsing, so a wrong status fails here with the body as the message.
	 */
	private static JsonNode json(HttpResponse<String> response) throws Exception {
		assertEquals(200, response.statusCode(), response.body());
		return new ObjectMapper().readTree(response.body());
	}

	/** Retries until the server listens. */
	private static HttpResponse<String> send(String method, String uri, String user) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(uri)).method(method,
				HttpRequest.BodyPublishers.noBody());
		// A null user sends no Authorization header, which gives the 401 case.
		if (user != null) {
			request.header("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((user + ":pw").getBytes(StandardCharsets.UTF_8)));
		}
		return RunningServer.send(HttpClient.newHttpClient(), request.build());
	}
}
