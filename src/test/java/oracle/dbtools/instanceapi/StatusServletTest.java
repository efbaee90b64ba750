/*
 * Starts the standalone server with an instance API token and two pools, one valid and one pointed
 * at an unknown service. It then queries the status endpoint with no token, with the default token
 * and with the configured one. A request routed to the broken pool comes before the authorized
 * status call, so the JSON counts one valid and one invalid pool. The JSON also carries a link to
 * itself and to two other endpoints.
 */
package oracle.dbtools.instanceapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.entrypoint.RunningServer;

/**
 * The instance status API on the running standalone server, over real HTTP.
 */
class StatusServletTest {

	@TempDir
	Path dir;

	private AutoCloseable databaseFolder;

	private RunningServer server;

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
	void countsCachedPoolsForTheTokenOnly() throws Exception {
		databaseFolder = RunningServer.databaseFolder(dir.resolve("db"));
		Path conf = dir.resolve("conf");
		// Configuring a token replaces the default one, which the second 401 below checks.
		RunningServer.settings(conf.resolve("global/settings.xml"), "instance.api.token", "s3cret");
		RunningServer.settings(conf.resolve("databases/default/pool.xml"), "db.servicename", "statusdb",
				"db.username", "SYS", "db.password", "sys");
		// an unknown service: the pool is invalid
		RunningServer.settings(conf.resolve("databases/broken/pool.xml"), "db.servicename", "nosuchdb",
				"db.username", "HR", "db.password", "hr");
		int port = RunningServer.freePort();
		server = RunningServer.start(conf, "--port", "" + port);
		String base = "http://localhost:" + port + "/ords/";
		String status = base + "_/instance-api/stable/status";

		// A request without the token header is refused.
		assertEquals(401, get(status, null).statusCode());
		assertEquals(401, get(status, "ORDS_INSTANCE_AUTH_TOKEN").statusCode()); // the default token is replaced
		get(base + "broken/anything", null);
		HttpResponse<String> response = get(status, "s3cret");

		assertEquals(200, response.statusCode(), response.body());
		JsonNode json = new ObjectMapper().readTree(response.body());
		assertEquals(1, json.get("valid_pools_count").asInt()); // the default pool
		assertEquals(1, json.get("invalid_pools_count").asInt());
		assertEquals("self", json.get("links").get(0).get("rel").asText());
		// The self link equals the requested URL, with the server's real port, and the other links
		// share its base.
		assertEquals(status, json.get("links").get(0).get("href").asText());
		assertEquals(base + "_/instance-api/stable/metadata-catalog/", json.get("links").get(1).get("href").asText());
		assertEquals(base + "_/instance-api/stable/database-pools-cache/", json.get("links").get(2).get("href").asText());
	}

	/** Retries until the server listens. */
	private static HttpResponse<String> get(String uri, String token) throws Exception {
		// A null token sends the request without the header, which the first 401 check needs.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(uri));
		if (token != null) {
			request.header("X-ORDS-Instance-Auth-Token", token);
		}
		return RunningServer.send(HttpClient.newHttpClient(), request.build());
	}
}
