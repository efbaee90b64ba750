/*
 * Checks how OWAHeaders builds the CGI environment for a request. The Probe servlet is registered
 * by writing its class name into a container index file in a temporary folder, which a
 * URLClassLoader passed to the server exposes. Probe builds the headers for user HR with two extra
 * headers and writes each name and value as a line. The test sends a GET with cookies, a custom
 * header and a header that clashes with a CGI variable, then checks the lines. The cookie filter
 * keep.* decides which cookies appear.
 */
package oracle.dbtools.apex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.di.Container;
import oracle.dbtools.entrypoint.RunningServer;
import oracle.dbtools.http.cookies.HttpCookieHeaders;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

/**
 * The CGI environment of a request on the running standalone server, made as the gateway makes it
 * for the database user HR, with an extra header from a filter.
 */
class OWAHeadersTest {

	/** Writes the request's CGI environment, a NAME=VALUE line each. */
	@Provides
	@Dispatches(@PathTemplate("/gateway/probe"))
	public static class Probe extends HttpServlet {
		@Inject
		public Probe(HttpCookieHeaders cookieHeaders) {
			this.cookieHeaders = cookieHeaders;
		}

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// The MultiMap is given as a lambda that returns the map; its SERVER_NAME entry must
			// not override the real value, as the last checks show.
			MultiMap<String, String> extra = () -> Map.of("X_EXTRA", List.of("1"), "SERVER_NAME", List.of("evil"));
			// getNames and getValues are read as parallel arrays, with getSize as the number of
			// pairs to print.
			OWA.Headers headers = new OWAHeaders("HR", extra, cookieHeaders).getHeaders(req);
			PrintWriter out = resp.getWriter();
			for (int i = 0; i < headers.getSize(); i++) {
				out.println(headers.getNames()[i] + "=" + headers.getValues()[i]);
			}
		}

		private final HttpCookieHeaders cookieHeaders;
		private static final long serialVersionUID = 1L;
	}

	@TempDir
	Path dir;

	@Test
	void givesTheCgiEnvironmentOfTheRequest() throws Exception {
		Path conf = dir.resolve("conf");
		// Only cookies whose names match keep.* pass, so keep_me=1 stays while drop=2 is left out
		// of both HTTP_COOKIE and Cookie.
		RunningServer.settings(conf.resolve("global/settings.xml"), "http.cookie.filter", "keep.*");
		Path index = dir.resolve("index");
		Files.createDirectories(index.resolve("META-INF"));
		// The index file names Probe's class; the URLClassLoader finds it under the index folder
		// and has the test's loader as parent, so Probe itself still resolves.
		Files.writeString(index.resolve(Container.INDEX), Probe.class.getName() + "\n");
		ClassLoader loader = new URLClassLoader(new URL[] { index.toUri().toURL() }, getClass().getClassLoader());
		int port = RunningServer.freePort();
		// try-with-resources closes the server even when an assertion fails, so no teardown method
		// is needed here.
		try (RunningServer server = RunningServer.start(loader, conf, "--port", "" + port)) {
			HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/ords/gateway/probe?a=1"))
					.header("Cookie", "keep_me=1; drop=2").header("X-Custom", "v").header("server_name", "forged").build();
			HttpResponse<String> response = RunningServer.send(HttpClient.newHttpClient(), request);
			assertEquals(200, response.statusCode(), response.body());
			// Split on either line ending, since println writes the platform's line separator.
			List<String> env = Arrays.asList(response.body().split("\r?\n"));

			assertTrue(env.contains("REMOTE_USER=HR"), env.toString()); // not signed in: the database user
			assertTrue(env.contains("REMOTE_IDENT=null"));
			assertTrue(env.contains("HTTP_HOST=localhost:" + port));
			assertTrue(env.contains("SERVER_PORT=" + port));
			// The path /ords/gateway/probe is split into SCRIPT_NAME up to the gateway segment and
			// PATH_INFO for the rest.
			assertTrue(env.contains("SCRIPT_NAME=/ords/gateway"));
			assertTrue(env.contains("PATH_INFO=/probe"));
			assertTrue(env.contains("QUERY_STRING=a=1"));
			assertTrue(env.contains("REQUEST_METHOD=GET"));
			assertTrue(env.contains("X-Custom=v"));
			assertTrue(env.contains("HTTP_COOKIE=keep_me=1"));
			assertTrue(env.contains("Cookie=keep_me=1"));
			assertTrue(env.contains("X_EXTRA=1"));
			// a request or extra header named as a CGI variable does not replace it
			assertTrue(env.contains("SERVER_NAME=localhost"));
			// Upper-casing each line catches any casing of the name, so neither forged nor evil
			// may appear as a second SERVER_NAME entry.
			assertFalse(env.stream().anyMatch(line -> line.toUpperCase().startsWith("SERVER_NAME=") && !line.equals("SERVER_NAME=localhost")));
		}
	}
}
