/*
 * Tests that the running server returns a view's data source file as XML and refuses it when the
 * view is absent. Each test builds its database through a SYS connection: users, an enabled HR
 * schema and, for the first test, two tables plus dictionary rows describing an analytic view. It
 * then writes the settings files, starts the server on a free port and sends HTTP requests through
 * get. The stop method closes whatever the test started, even when the test fails midway.
 */
package oracle.analytics.tableau.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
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

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import oracle.dbtools.entrypoint.RunningServer;

/**
 * The data source file of an analytic view, downloaded from the running standalone server by the
 * schema's database user, through a proxy session of the pool's user.
 */
class ConnectorServiceTest {

	/**
	 * JUnit gives each test a fresh directory, which holds both the database folder and the server
	 * configuration.
	 */
	@TempDir
	Path dir;

	private AutoCloseable databaseFolder;

	private RunningServer server;

	/**
	 * Closes the server, then the database folder; each is null-checked because a test that throws
	 * before assigning it leaves it null.
	 */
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
	void downloadsTheDataSourceOfAnAnalyticView() throws Exception {
		// Assigned before any SQL runs, so stop still closes the folder if a later statement
		// fails.
		databaseFolder = RunningServer.databaseFolder(dir.resolve("db"));
		try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/tableaudb", "SYS", "sys");
				Statement stmt = sys.createStatement()) {
			// This admin user is the pool user named in pool.xml below; HR is the user the
			// requests authenticate as.
			stmt.execute("CREATE USER ORDS_PUBLIC_USER PASSWORD 'pub' ADMIN");
			stmt.execute("CREATE USER HR PASSWORD 'hr'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			// Registers HR as an enabled schema; the hr segment of the request URL names it.
			stmt.execute("INSERT INTO ORDS_METADATA.ORDS_SCHEMAS (PARSING_SCHEMA, STATUS) VALUES ('HR', 'ENABLED')");
			stmt.execute("CREATE TABLE HR.PRODUCTS (PROD_ID NUMBER(6) PRIMARY KEY, PROD_NAME VARCHAR2(40), CATEGORY VARCHAR2(20))");
			stmt.execute("CREATE TABLE HR.SALES (PROD_ID NUMBER(6) REFERENCES HR.PRODUCTS, AMOUNT NUMBER(10,2), REVENUE NUMBER)");
			// CREATE ATTRIBUTE DIMENSION PRODUCT_DIM / HIERARCHY PRODUCT_HIER / CREATE ANALYTIC VIEW SALES_AV
			stmt.execute("INSERT INTO SYS.DBA_ANALYTIC_VIEWS VALUES ('HR', 'SALES_AV', 'HR', 'SALES', 'SALES')");
			stmt.execute("INSERT INTO SYS.DBA_ANALYTIC_VIEW_DIMENSIONS VALUES ('HR', 'SALES_AV', 'HR', 'PRODUCT_DIM', 'PROD', 1)");
			stmt.execute("INSERT INTO SYS.DBA_ATTRIBUTE_DIM_TABLES VALUES ('HR', 'PRODUCT_DIM', 'HR', 'PRODUCTS', 'PRODUCTS', 1)");
			// Links the fact column SALES.PROD_ID to the PROD dimension's key PROD_ID, which
			// yields the relationship expressions checked near the end.
			stmt.execute("INSERT INTO SYS.DBA_ANALYTIC_VIEW_KEYS VALUES ('HR', 'SALES_AV', 'PROD', 'SALES', 'PROD_ID', 'PROD_ID', 1)");
			// Level order 1 for CATEGORY and 2 for PRODUCT gives the drill path CATEGORY first,
			// then PRODUCT.
			stmt.execute("INSERT INTO SYS.DBA_ANALYTIC_VIEW_LEVELS VALUES ('HR', 'SALES_AV', 'PROD', 'PRODUCT_HIER', 'CATEGORY', 1), "
					+ "('HR', 'SALES_AV', 'PROD', 'PRODUCT_HIER', 'PRODUCT', 2)");
			// PROD_ID is the KEY attribute of level PRODUCT, so the drill path's second field is
			// the aliased PROD$$PROD_ID.
			stmt.execute("INSERT INTO SYS.DBA_ATTRIBUTE_DIM_LEVEL_ATTRS VALUES ('HR', 'PRODUCT_DIM', 'CATEGORY', 'CATEGORY', 'KEY', 1), "
					+ "('HR', 'PRODUCT_DIM', 'PRODUCT', 'PROD_ID', 'KEY', 2), ('HR', 'PRODUCT_DIM', 'PRODUCT', 'PROD_NAME', 'PROP', 3)");
		}
		Path conf = dir.resolve("conf");
		RunningServer.settings(conf.resolve("global/settings.xml"), "feature.sdw", "true");
		RunningServer.settings(conf.resolve("databases/default/pool.xml"), "db.servicename", "tableaudb",
				"db.username", "ORDS_PUBLIC_USER", "db.password", "pub", "restEnabledSql.active", "true");
		int port = RunningServer.freePort();
		// The free port is passed as a string after the --port flag, and the same port builds the
		// URL.
		server = RunningServer.start(conf, "--port", "" + port);
		String tds = "http://localhost:" + port + "/ords/hr/_tableau/connector/v1/SALES_AV";

		// A request with no Authorization header must be rejected with 401.
		assertEquals(401, get(tds, null).statusCode());
		// get sends hr:hr, matching the password 'hr' given to HR above.
		HttpResponse<String> response = get(tds, "hr");
		assertEquals(200, response.statusCode(), response.body());
		assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/xml"));
		// The download's file name is the view name from the URL plus .tds.
		assertEquals("attachment; filename=\"SALES_AV.tds\"",
				response.headers().firstValue("Content-Disposition").orElse(""));

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(response.body().getBytes(StandardCharsets.UTF_8)));
		XPath xpath = XPathFactory.newInstance().newXPath();
		// the request's database user, whose proxy session the pool's user opens
		assertEquals("HR", xpath.evaluate("//named-connection/connection/@username", doc));
		// The fact table SALES comes first among the relations and the dimension table PRODUCTS
		// second, each written as [owner].[table].
		assertEquals("[HR].[SALES]", xpath.evaluate("/datasource/connection/relation/relation[1]/@table", doc));
		assertEquals("[HR].[PRODUCTS]", xpath.evaluate("/datasource/connection/relation/relation[2]/@table", doc));
		// the dimension's PROD_ID is aliased, the fact's is first
		assertEquals("[PRODUCTS].[PROD_ID]", xpath.evaluate("//cols/map[@key='[PROD$$PROD_ID]']/@value", doc));
		assertEquals("string", xpath.evaluate("//metadata-record[remote-name='PROD_NAME']/local-type", doc));
		// The width 40 comes from PROD_NAME's VARCHAR2(40).
		assertEquals("40", xpath.evaluate("//metadata-record[remote-name='PROD_NAME']/width", doc));
		// The caption is the column name with the underscore turned into a space and each word
		// capitalised: PROD_NAME becomes Prod Name.
		assertEquals("Prod Name", xpath.evaluate("/datasource/column[@name='[PROD_NAME]']/@caption", doc));
		// a NUMBER without precision is a real number, a measure
		assertEquals("measure", xpath.evaluate("/datasource/column[@name='[REVENUE]']/@role", doc));
		// the hierarchy's levels, top first
		assertEquals("[CATEGORY]", xpath.evaluate("//drill-path[@name='PROD.PRODUCT_HIER']/field[1]", doc));
		assertEquals("[PROD$$PROD_ID]", xpath.evaluate("//drill-path[@name='PROD.PRODUCT_HIER']/field[2]", doc));
		// the fact joined to the dimension
		assertEquals("[PROD_ID]", xpath.evaluate("//relationship/expression/expression[1]/@op", doc));
		assertEquals("[PROD$$PROD_ID]", xpath.evaluate("//relationship/expression/expression[2]/@op", doc));
		// The relationship's second end point must be the object captioned PRODUCTS, compared by
		// id.
		assertEquals(xpath.evaluate("//object[@caption='PRODUCTS']/@id", doc),
				xpath.evaluate("//relationship/second-end-point/@object-id", doc));
	}

	/** The data source file of a view that doesn't exist is refused, not sent empty. */
	@Test
	void refusesTheDataSourceOfAMissingView() throws Exception {
		// Same setup without tables or analytic view rows, so NOSUCH_AV cannot be found.
		databaseFolder = RunningServer.databaseFolder(dir.resolve("db"));
		try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/tableaudb", "SYS", "sys");
				Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER ORDS_PUBLIC_USER PASSWORD 'pub' ADMIN");
			stmt.execute("CREATE USER HR PASSWORD 'hr'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			stmt.execute("INSERT INTO ORDS_METADATA.ORDS_SCHEMAS (PARSING_SCHEMA, STATUS) VALUES ('HR', 'ENABLED')");
		}
		Path conf = dir.resolve("conf");
		RunningServer.settings(conf.resolve("global/settings.xml"), "feature.sdw", "true");
		RunningServer.settings(conf.resolve("databases/default/pool.xml"), "db.servicename", "tableaudb",
				"db.username", "ORDS_PUBLIC_USER", "db.password", "pub", "restEnabledSql.active", "true");
		int port = RunningServer.freePort();
		server = RunningServer.start(conf, "--port", "" + port);

		HttpResponse<String> response = get("http://localhost:" + port + "/ords/hr/_tableau/connector/v1/NOSUCH_AV", "hr");
		// The missing view is expected to answer 500; the body is shown if the assertion fails.
		assertEquals(500, response.statusCode(), response.body());
	}

	/**
	 * With a null user no Authorization header is sent; otherwise Basic credentials use the user
	 * name as its own password.
	 */
	private static HttpResponse<String> get(String uri, String user) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(uri));
		if (user != null) {
			request.header("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
		}
		return RunningServer.send(HttpClient.newHttpClient(), request.build());
	}
}
