package oracle.dbtools.instanceapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.entrypoint.Main;

/**
 * The instance status API on the running standalone server, over real HTTP.
 */
class StatusServletTest {

	@TempDir
	Path dir;

	private Thread running;

	private final String dbFolder = System.getProperty(DB_FOLDER);

	@AfterEach
	void stop() throws InterruptedException {
		if (running != null) {
			running.interrupt(); // stops the server
			running.join(10000);
		}
		if (dbFolder == null) {
			System.clearProperty(DB_FOLDER);
		} else {
			System.setProperty(DB_FOLDER, dbFolder);
		}
	}

	@Test
	void countsCachedPoolsForTheTokenOnly() throws Exception {
		System.setProperty(DB_FOLDER, dir.resolve("db").toString());
		Path conf = dir.resolve("conf");
		write(conf.resolve("global/settings.xml"), "instance.api.token", "s3cret");
		write(conf.resolve("databases/default/pool.xml"), "db.servicename", "statusdb", "db.username", "SYS",
				"db.password", "sys");
		// an unknown service: the pool is invalid
		write(conf.resolve("databases/broken/pool.xml"), "db.servicename", "nosuchdb", "db.username", "HR",
				"db.password", "hr");
		int port = freePort();
		running = new Thread(() -> Main.run("--config", conf.toString(), "standalone", "--port", "" + port));
		running.setDaemon(true);
		running.start();
		String base = "http://localhost:" + port + "/ords/";
		String status = base + "_/instance-api/stable/status";

		assertEquals(401, get(status, null).statusCode());
		assertEquals(401, get(status, "ORDS_INSTANCE_AUTH_TOKEN").statusCode()); // the default token is replaced
		get(base + "broken/anything", null);
		HttpResponse<String> response = get(status, "s3cret");

		assertEquals(200, response.statusCode(), response.body());
		JsonNode json = new ObjectMapper().readTree(response.body());
		assertEquals(1, json.get("valid_pools_count").asInt()); // the default pool
		assertEquals(1, json.get("invalid_pools_count").asInt());
		assertEquals("self", json.get("links").get(0).get("rel").asText());
		assertEquals(status, json.get("links").get(0).get("href").asText());
		assertEquals(base + "_/instance-api/stable/metadata-catalog/", json.get("links").get(1).get("href").asText());
		assertEquals(base + "_/instance-api/stable/database-pools-cache/", json.get("links").get(2).get("href").asText());
	}

	/** Retries until the server listens. */
	private static HttpResponse<String> get(String uri, String token) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(uri));
		if (token != null) {
			request.header("X-ORDS-Instance-Auth-Token", token);
		}
		for (int i = 0;; i++) {
			try {
				return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
			} catch (java.net.ConnectException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** Writes a settings file of the given names and values. */
	private static void write(Path file, String... settings) throws Exception {
		StringBuilder xml = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n");
		for (int i = 0; i < settings.length; i += 2) {
			xml.append("<entry key=\"").append(settings[i]).append("\">").append(settings[i + 1]).append("</entry>\n");
		}
		Files.createDirectories(file.getParent());
		Files.writeString(file, xml.append("</properties>\n"));
	}

	/** The stand-in database's folder. */
	private static final String DB_FOLDER = "oracle.stub.db.folder";

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
