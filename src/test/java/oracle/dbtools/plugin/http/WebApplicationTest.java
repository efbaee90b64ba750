/*
 * Starts an embedded Jetty server with a single WebApplication servlet under /ords and sends real
 * HTTP requests to check how requests reach the servlets the container provides. The three nested
 * servlets are added to the container's discovered providers, and each declares its route through
 * @Dispatches. WebApplication picks the servlet whose template matches and stores the match on the
 * request, where a servlet reads its path parameters. One server serves all tests: start runs once
 * before them and stop once after, and every test reaches it through send.
 */
package oracle.dbtools.plugin.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.di.Container;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * The dispatch rules, over real HTTP.
 */
class WebApplicationTest {

	/**
	 * Matches /items/ followed by one segment captured as id, only for GET and POST, and only with
	 * a JSON body; the tests expect 405 for other methods and 415 for other content types.
	 */
	@Provides
	@Dispatches(@PathTemplate(value = "/items/:id", methods = { "GET", "POST" }, accepts = "application/json"))
	public static class Items extends HttpServletBase {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// The match stored under MATCH_ATTRIBUTE holds the path parameters, so items/7 gives
			// id 7.
			RoutePatternMatch match = (RoutePatternMatch) request.getAttribute(WebApplication.MATCH_ATTRIBUTE);
			// Throwing NotFoundException for id gone sends the request down the error path, where
			// onError below writes the response.
			if ("gone".equals(match.parameters().get("id"))) {
				throw new NotFoundException();
			}
			response.getWriter().print("item " + match.parameters().get("id"));
		}

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.getWriter().print("posted");
		}

		// Writes the status and its own body and returns true; the test expects items/gone to
		// answer 404 with the body own error 404, so this handler's response is the one the client
		// sees.
		@Override
		public boolean onError(HttpServletRequest request, HttpServletResponse response, int status, Throwable cause)
				throws ServletException, IOException {
			response.setStatus(status);
			response.getWriter().print("own error " + status);
			return true;
		}

		private static final long serialVersionUID = 1L;
	}

	/**
	 * A literal template written without a leading slash; items/special must reach this servlet
	 * rather than Items, whose template would also match with id special.
	 */
	@Provides
	@Dispatches(@PathTemplate("items/special"))
	public static class Special extends HttpServletBase {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.getWriter().print("special");
		}

		private static final long serialVersionUID = 1L;
	}

	/**
	 * The empty settings give null for test.hidden.enabled, so hidden must answer 404 even though
	 * its template matches.
	 */
	@Provides
	@EnabledBy("test.hidden.enabled")
	@Dispatches(@PathTemplate("hidden"))
	public static class Hidden extends HttpServletBase {
		private static final long serialVersionUID = 1L;
	}

	private static Server server;
	private static String base;
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		// The discovered providers are copied into a mutable list so the nested test servlets can
		// be added to it.
		List<Class<?>> providers = new ArrayList<>(Container.providers(WebApplicationTest.class.getClassLoader()));
		Collections.addAll(providers, Items.class, Special.class, Hidden.class);
		// Empty configuration: every setting reads as null and there are no property names.
		Configuration settings = new Configuration() {
			@Override
			public String get(String name) {
				return null;
			}

			@Override
			public Iterable<String> propertyNames() {
				return Collections.emptyList();
			}
		};
		// Configuration and Log are given to the container as ready instances.
		Container container = Container.create(Instances.builder().set(Configuration.class, settings).set(Log.class, FallbackLog.log()).build(),
				providers);
		int port;
		// Binding port 0 makes the system choose a free port; the socket is closed at once so
		// Jetty can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new Server(port);
		ServletContextHandler app = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		app.setContextPath("/ords");
		app.addServlet(new ServletHolder(new WebApplication(container)), "/*");
		server.setHandler(app);
		server.start();
		// base ends with a slash, so the tests write their paths without a leading one.
		base = "http://localhost:" + port + "/ords/";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Without a content type the request has no body; with one, the body is the text {} sent under
	 * that Content-Type, which the template's accepts rule is checked against.
	 */
	private static HttpResponse<String> send(String method, String path, String contentType) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		if (contentType == null) {
			request.method(method, HttpRequest.BodyPublishers.noBody());
		} else {
			request.header("Content-Type", contentType).method(method, HttpRequest.BodyPublishers.ofString("{}"));
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void dispatchesToTheMostSpecificTemplate() throws Exception {
		assertEquals("item 7", send("GET", "items/7", null).body());
		assertEquals("special", send("GET", "items/special", null).body());
		// A charset parameter on the content type still satisfies accepts application/json.
		assertEquals("posted", send("POST", "items/7", "application/json; charset=UTF-8").body());
	}

	@Test
	void refusesWhatTheTemplateDoesNotAllow() throws Exception {
		// No template matches this path.
		assertEquals(404, send("GET", "nothing/here", null).statusCode());
		assertEquals(404, send("GET", "hidden", null).statusCode());
		// The path matches Items, but DELETE is not among its allowed methods.
		HttpResponse<String> delete = send("DELETE", "items/7", null);
		assertEquals(405, delete.statusCode());
		assertEquals(415, send("POST", "items/7", "text/plain").statusCode());
	}

	@Test
	void servletHandlesItsOwnErrorsFirst() throws Exception {
		HttpResponse<String> gone = send("GET", "items/gone", null);
		assertEquals(404, gone.statusCode());
		assertEquals("own error 404", gone.body());
	}
}
