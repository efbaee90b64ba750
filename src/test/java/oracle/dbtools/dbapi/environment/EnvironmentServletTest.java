/*
 * Starts the standalone server twice, each from its own settings folder: once with the database
 * API management services left enabled and once disabled. Each time it requests environment
 * resources over HTTP with java.net.http. get requires a 200 with a JSON content type and parses
 * the body with Jackson. link picks the href of the link with a given rel. The base field holds
 * the address of the most recently started server, so start must run before get or send.
 */
package oracle.dbtools.dbapi.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.entrypoint.RunningServer;

/**
 * The environment links of the database API on the running standalone server, over real HTTP.
 */
class EnvironmentServletTest {

	@TempDir
	Path dir;

	@Test
	void linksTheEnvironmentUnlessDisabled() throws Exception {
		// The database API path that every request below extends.
		String api = "/ords/_/db-api/stable/";
		try (RunningServer server = start("enabled", "false")) {
			JsonNode environment = get(api + "environment/");
			// Items are read by position: databases at 0 and homes at 2.
			assertEquals(base + api + "environment/databases/", link(environment.get("items").get(0), "self"));
			assertEquals(base + api + "environment/homes/", link(environment.get("items").get(2), "self"));
			assertEquals(base + api + "environment/", link(environment, "self"));
			// The describedby link points into the metadata catalog, not the environment path.
			assertEquals(base + api + "metadata-catalog/environment/", link(environment, "describedby"));

			JsonNode dbca = get(api + "environment/homes/db19/dbca/");
			assertEquals(base + api + "environment/homes/db19/dbca/jobs/", link(dbca.get("items").get(0), "self"));
			assertEquals(base + api + "environment/homes/db19/dbca/templates/", link(dbca.get("items").get(1), "self"));
			// DBCA is also reached without a home, and it lists jobs first there too.
			assertEquals(base + api + "environment/dbca/jobs/", link(get(api + "environment/dbca/").get("items").get(0), "self"));
		}
		try (RunningServer server = start("disabled", "true")) {
			// Disabling the services makes the environment root return 404.
			assertEquals(404, send(api + "environment/").statusCode());
		}
	}

	/**
	 * Set by start and read by get and send.
	 */
	private String base;

	private RunningServer start(String name, String disabled) throws Exception {
		Path conf = dir.resolve(name);
		// The setting is written to global/settings.xml in each server's own folder, so the two
		// runs share no configuration.
		RunningServer.settings(conf.resolve("global/settings.xml"), "database.api.management.services.disabled", disabled);
		// Each start takes a new free port and rebuilds base to match.
		int port = RunningServer.freePort();
		base = "http://localhost:" + port;
		return RunningServer.start(conf, "--port", "" + port);
	}

	/**
	 * Returns null when no link has the given rel, so an assertEquals against it then fails.
	 */
	private static String link(JsonNode item, String rel) {
		for (JsonNode link : item.get("links")) {
			if (rel.equals(link.get("rel").asText())) {
				return link.get("href").asText();
			}
		}
		return null;
	}

	private JsonNode get(String path) throws Exception {
		HttpResponse<String> response = send(path);
		assertEquals(200, response.statusCode(), response.body());
		// Any parameter after the semicolon, such as a charset, is dropped. get() throws if there
		// is no Content-Type header.
		assertEquals("application/json", response.headers().firstValue("Content-Type").get().split(";")[0]);
		return new ObjectMapper().readTree(response.body());
	}

	/** Retries until the server listens. */
	private HttpResponse<String> send(String path) throws Exception {
		// Each request uses a new HttpClient.
		return RunningServer.send(HttpClient.newHttpClient(), HttpRequest.newBuilder(URI.create(base + path)).build());
	}
}
