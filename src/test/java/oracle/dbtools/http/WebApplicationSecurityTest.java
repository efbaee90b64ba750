/*
 * Starts an embedded Jetty server on a system-chosen port and mounts the web application servlet
 * under /ords. The servlet is built from a dependency container of settings, authentication,
 * authorization, CORS, error and routing providers, plus the two test servlets, and the tests send
 * it real HTTP requests. Every test method shares the one server, which start creates once and
 * stop shuts down. The settings allow two credential attempts, name the trusted user and role
 * headers and one trusted origin, and point error pages at a folder that holds a 404 template.
 */
package oracle.dbtools.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.file.FileAuthenticationSettings;
import oracle.dbtools.auth.file.FileAuthenticator;
import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.di.Container;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.external.HttpHeaderSession;
import oracle.dbtools.http.cors.CrossOriginRequests;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ErrorResponses;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.settings.HttpSettings;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.http.WebApplication;

/**
 * Sign-in and error pages of the web application, over real HTTP: file users from the credentials
 * file, trusted-header users, and errors in JSON, HTML and from the external error folder.
 */
class WebApplicationSecurityTest {

    /** A resource for signed-in users: answers the user and whether it holds the role Tester. */
    @Provides
    @Dispatches(@PathTemplate("/secret"))
    @RequiresPrivilege("test.signedIn")
    static class Secret extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // getRemoteUser and isUserInRole only carry values once the application has
            // authenticated the request; the tests show that an unauthenticated request gets 401
            // instead of this body.
            resp.getWriter().print(req.getRemoteUser() + " " + req.isUserInRole("Tester"));
        }

        private static final long serialVersionUID = 1L;
    }

    /** A resource that refuses every request. */
    @Provides
    @Dispatches(@PathTemplate("/fail"))
    static class Fail extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
            // Throwing leaves the response to the error handling; the error test shows it arrives
            // as status 400 with the text of InvalidContent, in JSON or HTML.
            throw new BadRequestException(Reason.reason("q", HttpMessages.from(HttpMessages.InvalidContent)));
        }

        private static final long serialVersionUID = 1L;
    }

    /**
     * JUnit fills this static folder before start runs; it holds the credentials file and the
     * error page folder.
     */
    @TempDir
    static Path conf;
    static Server server;
    /**
     * The server URL up to and including the /ords context path, built only after the real port is
     * known.
     */
    static String base;

    @BeforeAll
    static void start() throws Exception {
        // Two users are written to the realm's credentials file: one with the role Tester and one
        // without roles, used only by the lockout test.
        FileCredentialsStore.realm("test", conf.resolve("credentials")).createUser("alice", "right".toCharArray(),
                "Tester");
        FileCredentialsStore.realm("test", conf.resolve("credentials")).createUser("carol", "right".toCharArray());
        Path pages = Files.createDirectories(conf.resolve("errors"));
        // The {status} and {title} placeholders are filled in for each error, which gives the
        // exact 404 body the error test compares.
        Files.writeString(pages.resolve("404.html"), "<html><body>Lost: {status} {title}</body></html>");
        // Two attempts allowed, then a one-hour lock; the two header names match what the
        // trusted-header test sends; only the one listed origin may supply those headers.
        Configuration settings = ConfigurationMap.from(Map.of("security.credentials.attempts", "2",
                "security.credentials.lock.time", "1h", "security.externalUserHeader", "X-Test-User",
                "security.externalRolesHeader", "X-Test-Roles", "security.externalSessionTrustedOrigins",
                "https://trusted.example", "error.externalPath", pages.toString()));
        // The container hands these ready-made values to providers: the fallback log, the settings
        // above, and the configuration folder under the key conf-folder.
        Instances instances = Instances.builder().set(Log.class, FallbackLog.log())
                .set(Configuration.class, settings).set("conf-folder", conf).build();
        List<Class<?>> providers = Arrays.asList(HttpSettings.class, FileAuthenticationSettings.class,
                RoleBasedPrincipals.class, AuthorizationConstraints.class, FileAuthenticator.class,
                HttpHeaderSession.class, CrossOriginRequests.class, ErrorResponses.class, RoutePatterns.class,
                Secret.class, Fail.class);
        // Port 0 lets the system choose a free port, which is read back from the first connector
        // once the server has started.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(server, "/ords");
        context.addServlet(new ServletHolder(new WebApplication(Container.create(instances, providers))), "/*");
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ords";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void fileUserSignsInWithRightPasswordOnly() throws Exception {
        // A right password gives 200 with the user and true for Tester; a wrong password or no
        // header at all gives 401, and the wrong one's challenge names the Basic scheme.
        HttpResponse<String> right = get("/secret", "Authorization", basic("alice", "right"));
        assertEquals(200, right.statusCode());
        assertEquals("alice true", right.body());
        HttpResponse<String> wrong = get("/secret", "Authorization", basic("alice", "wrong"));
        assertEquals(401, wrong.statusCode());
        assertTrue(wrong.headers().firstValue("WWW-Authenticate").orElse("").startsWith("Basic realm="));
        assertEquals(401, get("/secret").statusCode());
    }

    @Test
    void fileUserIsLockedOutAfterAllowedAttempts() throws Exception {
        // With two attempts allowed, two wrong passwords lock the account, so even the right
        // password on the third request is refused.
        assertEquals(401, get("/secret", "Authorization", basic("carol", "wrong")).statusCode());
        assertEquals(401, get("/secret", "Authorization", basic("carol", "wrong")).statusCode());
        assertEquals(401, get("/secret", "Authorization", basic("carol", "right")).statusCode());
    }

    @Test
    void trustedHeaderUserOnlyFromTrustedOrigin() throws Exception {
        // The roles header is a comma-separated list with a space after the comma; Tester must be
        // found in it for the body to end in true.
        HttpResponse<String> trusted = get("/secret", "X-Test-User", "dave", "X-Test-Roles", "Tester, Other",
                "Origin", "https://trusted.example");
        assertEquals(200, trusted.statusCode());
        assertEquals("dave true", trusted.body());
        // The same user header from an origin that is not listed is not trusted, so no one is
        // signed in and the resource answers 401.
        assertEquals(401, get("/secret", "X-Test-User", "dave", "Origin", "https://evil.example").statusCode());
    }

    @Test
    void errorsInJsonHtmlAndExternalPage() throws Exception {
        HttpResponse<String> json = get("/fail", "Accept", "application/json");
        assertEquals(400, json.statusCode());
        assertTrue(json.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
        assertTrue(json.body().contains("\"code\":400") && json.body().contains("The request content is not valid."),
                json.body());
        // text/html ranks above application/json at q=0.9, so the same error comes back as an HTML
        // page with a status heading.
        HttpResponse<String> html = get("/fail", "Accept", "text/html,application/json;q=0.9");
        assertEquals(400, html.statusCode());
        assertTrue(html.body().contains("<h1>400 Bad Request</h1>"), html.body());
        // No route matches this path, and an HTML request gets the external template with {status}
        // set to 404 and {title} set to Not Found.
        HttpResponse<String> external = get("/nothing/here", "Accept", "text/html");
        assertEquals(404, external.statusCode());
        assertEquals("<html><body>Lost: 404 Not Found</body></html>", external.body());
    }

    private static HttpResponse<String> get(String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        if (headers.length > 0) {
            request.headers(headers);
        }
        // A new client for each call shares no connections between requests.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String basic(String user, String password) {
        // The Basic value is the user and password joined by a colon, encoded as UTF-8 and then as
        // Base64.
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }
}
