/*
 * Starts the standalone server through RunningServer on a free port, with settings that turn on
 * one feature and a default pool, then checks each web tool's content folder over HTTP. After each
 * test, stop closes the server before it restores the database folder property; either step is
 * skipped if the test never set it.
 */
package oracle.dbtools.http.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.entrypoint.RunningServer;

/**
 * The static content of the web tools on the running standalone server, over real HTTP.
 */
class StaticContentTest {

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
	void servesEachContentFolder() throws Exception {
		// Set before the server starts, so the server sees the folder once it is running.
		databaseFolder = RunningServer.databaseFolder(dir.resolve("db"));
		Path conf = dir.resolve("conf");
		RunningServer.settings(conf.resolve("global/settings.xml"), "feature.sdw", "true");
		RunningServer.settings(conf.resolve("databases/default/pool.xml"), "db.servicename", "staticdb",
				"db.username", "SYS", "db.password", "sys");
		int port = RunningServer.freePort();
		// freePort releases the port before the server binds it; RunningServer.send retries until
		// the server listens.
		server = RunningServer.start(conf, "--port", "" + port);
		String base = "http://localhost:" + port + "/ords/";

		for (String tool : new String[] { "_/jet/", "_adpanalytics/", "_adpavd/", "_adpdi/", "_adpodimp/" }) {
			HttpResponse<String> index = get(base + tool + "index.html");
			assertEquals(200, index.statusCode(), tool);
			assertTrue(index.headers().firstValue("Content-Type").orElse("").startsWith("text/html"), tool);
			assertTrue(index.body().contains("<html>"), tool);
			assertEquals(index.body(), get(base + tool).body(), tool); // the folder serves its index
			// Both a missing file and a path that climbs out of the folder with ../ answer 404.
			assertEquals(404, get(base + tool + "missing.js").statusCode(), tool);
			assertEquals(404, get(base + tool + "../index.html").statusCode(), tool);
		}
	}

	private static HttpResponse<String> get(String uri) throws Exception {
		return RunningServer.send(HttpClient.newHttpClient(), HttpRequest.newBuilder(URI.create(uri)).build());
	}
}
