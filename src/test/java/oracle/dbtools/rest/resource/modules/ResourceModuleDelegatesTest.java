/*
 * Creates a STAFF table and builds a service scope holding a log, an empty configuration and the
 * connection. Asks that scope for the delegate of modules/staff.xml. Requests then go through
 * proxy servlet objects, and each check compares the response body or the exception thrown. The
 * two GETs show that /hr/staff/boss is served by its own handler rather than read as an id.
 */
package oracle.dbtools.rest.resource.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.di.Container;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.entrypoint.RunningServer;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A delegate built from a module file of the class path serves a request by the handler of the
 * template that matches it most specifically.
 */
class ResourceModuleDelegatesTest {

	/**
	 * JUnit supplies a fresh folder for each test.
	 */
	@TempDir
	Path dir;

	@Test
	void servesTheModuleFile() throws Exception {
		// Resources close in reverse order, so the statement and connection close before the
		// database folder.
		try (AutoCloseable folder = RunningServer.databaseFolder(dir);
				Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/moduledb", "SYS", "sys");
				Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE STAFF (ID NUMBER, NAME VARCHAR2(10))");
			stmt.execute("INSERT INTO STAFF VALUES (1, 'a'), (2, 'b')");
			// The base container holds Log and Configuration; modify() adds the connection on top,
			// and the delegate is acquired from that scope.
			Services services = Services.scope(Container.create(Instances.builder().set(Log.class, FallbackLog.log())
					.set(Configuration.class, ConfigurationMap.empty()).build()))
					.modify().set(Connection.class, conn).build();
			// The module file is named as a class path resource.
			ResourceModuleDelegate delegate = services.acquire(ResourceModuleDelegates.class).using("modules/staff.xml");

			assertEquals("2,b\n", serve(delegate, "GET", "/hr/staff/2"));
			assertEquals("1,a\n", serve(delegate, "GET", "/hr/staff/boss"));
			// No DELETE handler exists for the template, so the method is refused rather than not
			// found.
			assertThrows(MethodNotAllowedException.class, () -> serve(delegate, "DELETE", "/hr/staff/2"));
			// A path outside the module's /hr prefix matches no template.
			assertThrows(NotFoundException.class, () -> serve(delegate, "GET", "/staff/2"));
		}
	}

	/**
	 * Builds a request whose only answers are the method, the path info and a map-backed attribute
	 * store; every other call returns null. The response only supplies a writer over the body
	 * buffer.
	 */
	private static String serve(ResourceModuleDelegate delegate, String method, String path) throws Exception {
		Map<String, Object> attributes = new HashMap<>();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getMethod":
						return method;
					case "getPathInfo":
						return path;
					case "getAttribute":
						return attributes.get(a[0]);
					case "setAttribute":
						// The returned value is ignored because setAttribute is void.
						return attributes.put((String) a[0], a[1]);
					default:
						return null;
					}
				});
		StringWriter body = new StringWriter();
		// Each getWriter call wraps the same StringWriter, so all writes end up in one body.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> "getWriter".equals(m.getName()) ? new PrintWriter(body) : null);
		delegate.service(request, response);
		return body.toString();
	}
}
