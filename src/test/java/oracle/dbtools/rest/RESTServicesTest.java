package oracle.dbtools.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.entrypoint.RunningServer;

/**
 * The REST services of a REST-enabled schema on the running standalone server, on the database
 * stand-in: the schema HR of the default pool, whose database user signs in below /ords/hr/.
 */
class RESTServicesTest {

	/**
	 * Static because one server and database serve every test. Tests therefore use distinct module
	 * names, URIs and tables.
	 */
	private static Path dir;
	private static AutoCloseable databaseFolder;
	private static RunningServer server;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("rest-services");
		// The returned handle is closed in stop(), after the server.
		databaseFolder = RunningServer.databaseFolder(dir.resolve("db"));
		// The pool connects as ORDS_PUBLIC_USER, and HR is the REST-enabled schema. HR.HOOK_CGI is
		// the procedure named as procedure.rest.preHook below.
		sql("CREATE USER ORDS_PUBLIC_USER PASSWORD 'pub' ADMIN", "CREATE USER HR PASSWORD 'hr'",
				"CREATE SCHEMA HR AUTHORIZATION HR", "CREATE ALIAS HR.HOOK_CGI FOR 'oracle.jdbc.driver.RestHooks.check'",
				"INSERT INTO ORDS_METADATA.ORDS_SCHEMAS (PARSING_SCHEMA, STATUS) VALUES ('HR', 'ENABLED')");
		// jdbc.auth.enabled lets the HR database user sign in with Basic credentials, as
		// signedIn() does.
		RunningServer.settings(dir.resolve("conf/databases/default/pool.xml"), "db.hostname", "localhost",
				"db.port", "1521", "db.servicename", "restdb", "db.username", "ORDS_PUBLIC_USER", "db.password",
				"pub", "jdbc.auth.enabled", "true", "procedure.rest.preHook", "hr.hook_cgi");
		int port = RunningServer.freePort();
		server = RunningServer.start(dir.resolve("conf"), "--port", "" + port);
		// Ends with a slash; every request path is relative to it.
		base = "http://localhost:" + port + "/ords/hr/";
	}

	@AfterAll
	static void stop() throws Exception {
		// The server stops before its database folder is closed.
		server.close();
		databaseFolder.close();
	}

	@Test
	void publicProperties() throws Exception {
		// A NULL schema sets a database-wide value, and the HR row overrides the same key. The 'N'
		// row is not public. Only a.b with value hr is returned, count 1.
		sql("INSERT INTO ORDS_METADATA.ORDS_PROPERTIES VALUES (NULL, 'a.b', 'db', 'Y')",
				"INSERT INTO ORDS_METADATA.ORDS_PROPERTIES VALUES ('HR', 'a.b', 'hr', 'Y')",
				"INSERT INTO ORDS_METADATA.ORDS_PROPERTIES VALUES (NULL, 'secret', 'x', 'N')");
		JsonNode body = json(send(signedIn("_/public-properties/").GET(), 200));
		assertEquals("[{\"key\":\"a.b\",\"value\":\"hr\"}]", body.get("items").toString());
		assertEquals(1, body.get("count").asInt());
	}

	@Test
	void modules() throws Exception {
		String xml = "<module name=\"hr.emp\" uri=\"emp/\" pageSize=\"2\"><template uriTemplate=\"all/\">"
				+ "<handler method=\"GET\" type=\"json/query\"><content>select 1 one from dual</content></handler>"
				+ "</template></module>";
		// Managing modules needs sign-in.
		assertEquals(401, send(request("rt/modules/").GET(), 401).statusCode());
		HttpResponse<String> created = send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);
		// The Location header holds the module's id, relative to rt/modules/.
		String id = created.headers().firstValue("Location").orElseThrow();
		JsonNode page = json(send(signedIn("rt/modules/").GET(), 200));
		JsonNode list = page.get("items");
		assertEquals("hr.emp", list.get(0).get("title").asText(), list.toString());
		assertEquals(base + "rt/modules/" + id, list.get(0).get("links").get(0).get("href").asText());
		// the list's own first link, and a later page
		assertEquals(list, json(send(signedIn(href(page, "first")), 200)).get("items"));
		// Skipping one item returns one fewer, as long as the list fits one page.
		assertEquals(list.size() - 1, json(send(signedIn("rt/modules/?offset=1"), 200)).get("items").size());

		String read = send(signedIn("rt/modules/" + id).GET(), 200).body();
		assertTrue(read.contains("uri=\"emp/\"") && read.contains("select 1 one from dual")
				&& read.contains("uriTemplate=\"all/\""), read);
		send(signedIn("rt/modules/" + id).header("Content-Type", "application/vnd.oracle.apex+xml")
				.PUT(HttpRequest.BodyPublishers.ofString(xml.replace("all/", "every/"))), 200);
		read = send(signedIn("rt/modules/" + id).GET(), 200).body();
		assertTrue(read.contains("uriTemplate=\"every/\"") && !read.contains("all/"), read);

		send(signedIn("rt/modules/" + id).DELETE(), 204);
		assertFalse(send(signedIn("rt/modules/").GET(), 200).body().contains("hr.emp"));
	}

	@Test
	void privileges() throws Exception {
		// Inserted directly with id -1 so the scope below can name module hr.m.
		sql("INSERT INTO ORDS_METADATA.ORDS_MODULES (ID, SCHEMA_NAME, NAME, URI_PREFIX) VALUES (-1, 'HR', 'hr.m', 'm/')");
		String scope = "{\"name\": \"hr.priv\", \"title\": \"Private\", \"description\": \"d\", "
				+ "\"roles\": [\"r1\", \"r2\"], \"modules\": [\"hr.m\"], \"patterns\": [\"/secret/*\"]}";
		HttpResponse<String> created = send(signedIn("oauth2/scopes/").header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(scope)), 201);
		String id = created.headers().firstValue("Location").orElseThrow();
		JsonNode read = json(send(signedIn("oauth2/scopes/" + id).GET(), 200));
		// Read back with every field in the order it was sent.
		assertEquals("{\"name\":\"hr.priv\",\"title\":\"Private\",\"description\":\"d\",\"roles\":[\"r1\",\"r2\"],"
				+ "\"modules\":[\"hr.m\"],\"patterns\":[\"/secret/*\"]}", read.toString());
		JsonNode page = json(send(signedIn("oauth2/scopes/").GET(), 200));
		assertEquals("hr.priv", page.get("items").get(0).get("name").asText());
		assertEquals(page.get("items"), json(send(signedIn(href(page, "first")), 200)).get("items"));
		send(signedIn("oauth2/scopes/?page=1&limit=1"), 200);

		send(signedIn("oauth2/scopes/" + id).header("Content-Type", "application/json")
				.PUT(HttpRequest.BodyPublishers.ofString(scope.replace("\"r1\", ", ""))), 200);
		assertEquals("[\"r2\"]", json(send(signedIn("oauth2/scopes/" + id).GET(), 200)).get("roles").toString());
		send(signedIn("oauth2/scopes/" + id).DELETE(), 204);
		assertEquals(0, json(send(signedIn("oauth2/scopes/").GET(), 200)).get("items").size());

		// a module that is not there: refused, and the failed call leaves no privilege behind
		send(signedIn("oauth2/scopes/").header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(scope.replace("hr.m", "no.such"))), 500);
		assertEquals(0, json(send(signedIn("oauth2/scopes/").GET(), 200)).get("items").size());
	}

	@Test
	void moduleServices() throws Exception {
		// Name 'b,c' contains a comma that CSV must quote. The BLOB is four bytes.
		sql("CREATE TABLE HR.EMP (ID NUMBER PRIMARY KEY, NAME VARCHAR2(20))",
				"INSERT INTO HR.EMP VALUES (1, 'a'), (2, 'b,c'), (30, 'd')",
				"CREATE TABLE HR.PHOTO (ID NUMBER, MIME VARCHAR2(30), IMG BLOB)",
				"INSERT INTO HR.PHOTO VALUES (1, 'image/png', X'89504E47')");
		// pageSize 2 splits the three EMP rows into pages of 2 and 1.
		String xml = "<module name=\"hr.services\" uri=\"svc/\" pageSize=\"2\">"
				+ "<template uriTemplate=\"emps/\"><handler method=\"GET\" type=\"json/query\">"
				+ "<content>select id, name from emp order by id</content></handler></template>"
				+ "<template uriTemplate=\"emps/:id\"><handler method=\"GET\" type=\"json/query;type=single\">"
				+ "<content>select id, name from emp where id = :id</content></handler></template>"
				+ "<template uriTemplate=\"emps.csv\"><handler method=\"GET\" type=\"csv/query\">"
				+ "<content>select id, name from emp order by id</content></handler></template>"
				+ "<template uriTemplate=\"photos/:id\"><handler method=\"GET\" type=\"resource/lob\">"
				+ "<content>select mime, img, 'p' || id || '.png' from photo where id = :id</content></handler></template>"
				+ "<template uriTemplate=\"staff/\"><handler method=\"POST\" type=\"object/action;type=create\">"
				+ "<content>EMP</content></handler></template>"
				+ "<template uriTemplate=\"staff/:id\"><handler method=\"PUT\" type=\"object/action;type=update\">"
				+ "<content>EMP</content></handler><handler method=\"DELETE\" type=\"object/action;type=delete\">"
				+ "<content>EMP</content></handler></template></module>";
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);

		// a paged json/query: two rows, then the next page from its link (a whole number without exponent)
		JsonNode first = json(send(request("svc/emps/").GET(), 200));
		assertEquals("[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b,c\"}]", first.get("items").toString());
		assertTrue(first.get("hasMore").asBoolean());
		String next = null;
		for (JsonNode link : first.get("links")) {
			next = "next".equals(link.get("rel").asText()) ? link.get("href").asText() : next;
		}
		JsonNode second = json(send(HttpRequest.newBuilder(URI.create(next)).GET(), 200));
		assertEquals("[{\"id\":30,\"name\":\"d\"}]", second.get("items").toString());
		assertFalse(second.get("hasMore").asBoolean());
		// The second page starts at offset 2, one page size in.
		assertEquals(2, second.get("offset").asInt());

		assertEquals("{\"id\":2,\"name\":\"b,c\"}", send(request("svc/emps/2").GET(), 200).body());
		// A missing key gives 404, and an unmapped method gives 405.
		send(request("svc/emps/9").GET(), 404);
		send(request("svc/emps/").DELETE(), 405);
		HttpResponse<String> csv = send(request("svc/emps.csv").GET(), 200);
		// No header row. Only the value with a comma is quoted.
		assertEquals("1,a\n2,\"b,c\"\n30,d\n", csv.body());
		assertTrue(csv.headers().firstValue("Content-Type").orElseThrow().startsWith("text/csv"));

		// a BLOB downloaded with its media type and file name
		HttpResponse<byte[]> photo = HttpClient.newHttpClient().send(request("svc/photos/1").build(),
				HttpResponse.BodyHandlers.ofByteArray());
		// Java bytes are signed, so 0x89 reads as -119.
		assertEquals("[-119, 80, 78, 71]", java.util.Arrays.toString(photo.body()));
		assertEquals("image/png", photo.headers().firstValue("Content-Type").orElseThrow());
		// The file name comes from the third column: 'p' || 1 || '.png' gives p1.png.
		assertTrue(photo.headers().firstValue("Content-Disposition").orElseThrow().contains("filename=\"p1.png\""));

		// a row inserted from JSON, at the location of its key
		HttpResponse<String> created = send(request("svc/staff/").header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString("{\"id\": 4, \"name\": \"e\"}")), 201);
		// Location is the staff template with the new row's key.
		assertEquals(base + "svc/staff/4", created.headers().firstValue("Location").orElseThrow());
		assertEquals("{\"id\":4,\"name\":\"e\"}", send(request("svc/emps/4").GET(), 200).body());
		// A second insert with the same key gives 400.
		send(request("svc/staff/").header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString("{\"id\": 4, \"name\": \"f\"}")), 400);

		// an item changed, made, and deleted at its key
		send(request("svc/staff/4").header("Content-Type", "application/json")
				.PUT(HttpRequest.BodyPublishers.ofString("{\"name\": \"f\"}")), 200);
		send(request("svc/staff/5").header("Content-Type", "application/json")
				.PUT(HttpRequest.BodyPublishers.ofString("{\"name\": \"g\"}")), 200);
		assertEquals("{\"id\":4,\"name\":\"f\"}", send(request("svc/emps/4").GET(), 200).body());
		assertEquals("{\"rowsDeleted\":1}", send(request("svc/staff/5").DELETE(), 200).body());
		send(request("svc/emps/5").GET(), 404);
	}

	@Test
	void csvQuotesLineBreaks() throws Exception {
		String xml = "<module name=\"hr.lines\" uri=\"lines/\"><template uriTemplate=\"all.csv\">"
				+ "<handler method=\"GET\" type=\"csv/query\"><content>select 1 id, 'a' || chr(10) || 'b' note from dual</content>"
				+ "</handler></template></module>";
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);
		// A value with a line break is enclosed in quotes.
		assertEquals("1,\"a\nb\"\n", send(request("lines/all.csv").GET(), 200).body());
	}

	@Test
	void jsonCollectionAndItem() throws Exception {
		// Rows are inserted out of key order. The collection must return 1 and 2 on the first
		// page.
		sql("CREATE TABLE HR.TEAM (ID NUMBER PRIMARY KEY, NAME VARCHAR2(20))",
				"INSERT INTO HR.TEAM VALUES (3, 'c'), (1, 'a'), (2, 'b')");
		String xml = "<module name=\"hr.teams\" uri=\"t/\" pageSize=\"2\"><template uriTemplate=\"teams/\">"
				+ "<handler method=\"GET\" type=\"json/collection\"><content>TEAM</content></handler></template>"
				+ "<template uriTemplate=\"teams/:id\"><handler method=\"GET\" type=\"json/item\">"
				+ "<content>TEAM</content></handler></template><template uriTemplate=\"names/\">"
				+ "<handler method=\"GET\"><content>select name from team order by name desc</content></handler>"
				+ "</template></module>";
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);
		// a table's rows by key, each linking to its item
		JsonNode teams = json(send(request("t/teams/").GET(), 200));
		assertEquals("[{\"id\":1,\"name\":\"a\",\"links\":[{\"rel\":\"self\",\"href\":\"" + base + "t/teams/1\"}]},"
				+ "{\"id\":2,\"name\":\"b\",\"links\":[{\"rel\":\"self\",\"href\":\"" + base + "t/teams/2\"}]}]",
				teams.get("items").toString());
		assertTrue(teams.get("hasMore").asBoolean());
		String self = teams.get("items").get(1).get("links").get(0).get("href").asText();
		// A single item carries an empty links array.
		assertEquals("{\"id\":2,\"name\":\"b\",\"links\":[]}", send(HttpRequest.newBuilder(URI.create(self)).GET(), 200).body());
		send(request("t/teams/9").GET(), 404);
		// a handler without a source type: a JSON collection of its query
		assertEquals("[{\"name\":\"c\"},{\"name\":\"b\"}]", json(send(request("t/names/").GET(), 200)).get("items").toString());
	}

	/**
	 * Unsigned gives 401. Signed in without the privilege's role gives 403.
	 */
	@Test
	void classPathPrivileges() throws Exception {
		// the privilege that the manifest of the test class path brings (META-INF/manifest.json)
		String xml = "<module name=\"hr.static\" uri=\"staticguard/\"><template uriTemplate=\"data\">"
				+ "<handler method=\"GET\" type=\"json/query;type=single\"><content>select 1 one from dual</content>"
				+ "</handler></template></module>";
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);
		send(request("staticguard/data").GET(), 401);
		send(signedIn("staticguard/data").GET(), 403);
	}

	@Test
	void objectExecute() throws Exception {
		sql("CREATE PROCEDURE HR.ADD_NUMS(p_a IN NUMBER, p_b IN NUMBER, p_sum OUT NUMBER, p_note IN OUT VARCHAR2) AS "
				+ "BEGIN p_sum := p_a + p_b; p_note := p_note || '!'; END;");
		String xml = "<module name=\"hr.exec\" uri=\"calls/\"><template uriTemplate=\"sum/\">"
				+ "<handler method=\"POST\" type=\"object/execute\"><content>add_nums</content></handler></template>"
				+ "<template uriTemplate=\"none/\"><handler method=\"POST\" type=\"object/execute\">"
				+ "<content>no_such_proc</content></handler></template></module>";
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);
		// the OUT and IN OUT arguments' values, by name
		assertEquals("{\"p_note\":\"hi!\",\"p_sum\":10}", send(request("calls/sum/").header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString("{\"p_a\": 4, \"p_b\": 6, \"p_note\": \"hi\"}")), 200).body());
		// An unknown procedure gives 404.
		send(request("calls/none/").header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{}")),
				404);
	}

	@Test
	void protectedServices() throws Exception {
		String xml = "<module name=\"hr.guarded\" uri=\"guarded/\"><template uriTemplate=\"data\">"
				+ "<handler method=\"GET\" type=\"json/query;type=single\"><content>select 1 one from dual</content>"
				+ "</handler></template></module>";
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);
		// The HR user holds SQL Developer: unsigned gets 401, signed gets 200.
		send(signedIn("oauth2/scopes/").header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers
				.ofString("{\"name\": \"hr.guard\", \"roles\": [\"SQL Developer\"], \"patterns\": [\"/guarded/*\"]}")), 201);
		send(request("guarded/data").GET(), 401);
		assertEquals("{\"one\":1}", send(signedIn("guarded/data").GET(), 200).body());
		// A second privilege on the exact path needs a role HR lacks, so the same signed request
		// now gets 403.
		send(signedIn("oauth2/scopes/").header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers
				.ofString("{\"name\": \"hr.lock\", \"roles\": [\"Nobody\"], \"patterns\": [\"/guarded/data\"]}")), 201);
		send(signedIn("guarded/data").GET(), 403);

		// a privilege of the module itself
		String open = xml.replace("hr.guarded", "hr.open").replace("guarded/", "open/");
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(open)), 201);
		send(request("open/data").GET(), 200);
		send(signedIn("oauth2/scopes/").header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers
				.ofString("{\"name\": \"hr.mod\", \"roles\": [\"SQL Developer\"], \"modules\": [\"hr.open\"]}")), 201);
		send(request("open/data").GET(), 401);
		send(signedIn("open/data").GET(), 200);
	}

	@Test
	void preDispatchHook() throws Exception {
		String xml = "<module name=\"hr.hooked\" uri=\"hooked/\"><template uriTemplate=\"data\">"
				+ "<handler method=\"GET\" type=\"json/query;type=single\"><content>select 1 one from dual</content>"
				+ "</handler></template></module>";
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);
		// the hook (HR.HOOK_CGI: oracle.jdbc.driver.RestHooks) lets the request through, refuses it, or answers
		// it with the page it wrote through the PL/SQL gateway
		assertEquals("{\"one\":1}", send(request("hooked/data").GET(), 200).body());
		send(request("hooked/data?hook=refuse").GET(), 403);
		HttpResponse<String> page = send(request("hooked/data?hook=page").GET(), 200);
		assertEquals("<p>answered by the hook</p>\n", page.body());
		assertTrue(page.headers().firstValue("Content-Type").orElseThrow().startsWith("text/html"));
		HttpResponse<String> status = send(request("hooked/data?hook=status").GET(), 401);
		assertEquals("gone", status.body());
		assertTrue(status.headers().firstValue("Content-Type").orElseThrow().startsWith("text/plain"));
		HttpResponse<byte[]> file = HttpClient.newHttpClient().send(request("hooked/data?hook=file").build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("[1, 2]", java.util.Arrays.toString(file.body()));
		assertEquals("image/png", file.headers().firstValue("Content-Type").orElseThrow());
	}

	@Test
	void metadataCatalog() throws Exception {
		sql("CREATE TABLE HR.DEPT (DEPTNO NUMBER PRIMARY KEY, DNAME VARCHAR2(20))");
		String xml = "<module name=\"hr.metadata\" uri=\"cat/\"><template uriTemplate=\"depts/\">"
				+ "<handler method=\"GET\" type=\"json/collection\"><content>DEPT</content></handler></template>"
				+ "<template uriTemplate=\"count/\"><handler method=\"GET\" type=\"json/query\">"
				+ "<content>select count(*) from dept</content></handler></template></module>";
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);

		// a table's service: its columns, its key and its links
		JsonNode dept = json(send(request("metadata-catalog/cat/depts/").GET(), 200));
		assertEquals("hr.metadata", dept.get("name").asText());
		assertEquals("[\"deptno\"]", dept.get("primarykey").toString());
		assertEquals("[{\"name\":\"deptno\",\"type\":\"NUMBER\"},{\"name\":\"dname\",\"type\":\"VARCHAR2\"}]",
				dept.get("members").toString());
		assertEquals(base + "metadata-catalog/cat/depts/", dept.get("links").get(1).get("href").asText());
		// Link 1 points back to the catalog entry, and link 3 to the service itself.
		assertEquals(base + "cat/depts/", dept.get("links").get(3).get("href").asText());
		JsonNode item = json(send(request("metadata-catalog/cat/depts/item").GET(), 200));
		assertEquals(base + "metadata-catalog/cat/depts/item", item.get("links").get(1).get("href").asText());
		assertEquals(3, item.get("links").size());

		// any other service: its module's base path and its pattern
		JsonNode count = json(send(request("metadata-catalog/cat/count/").GET(), 200));
		// A query service reports its module's URI as base_path.
		assertEquals("cat/", count.get("base_path").asText());
		assertEquals(base + "cat/count/", count.get("links").get(1).get("href").asText());
		send(request("metadata-catalog/cat/none/").GET(), 404);
	}

	@Test
	void metadataCatalogList() throws Exception {
		String xml = "<module name=\"hr.listed\" uri=\"listed/\"><template uriTemplate=\"a/\"><handler method=\"GET\" "
				+ "type=\"json/query\"><content>select 1 one from dual</content></handler></template><template uriTemplate=\"b/\">"
				+ "<handler method=\"GET\" type=\"json/query\"><content>select 2 two from dual</content></handler></template></module>";
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);
		// the collection that the catalog's items name: each published GET service, with its links
		String items = json(send(request("metadata-catalog/").GET(), 200)).get("items").toString();
		// Each GET template is its own item, linked both to its catalog entry and to the service.
		for (String path : new String[] { "listed/a/", "listed/b/" }) {
			assertTrue(items.contains("{\"name\":\"hr.listed\",\"links\":[{\"rel\":\"canonical\",\"href\":\"" + base
					+ "metadata-catalog/" + path + "\"},{\"rel\":\"describes\",\"href\":\"" + base + path + "\"}]}"), items);
		}
		// a page at a time
		JsonNode page = json(send(request("metadata-catalog/?limit=1").GET(), 200));
		assertEquals(1, page.get("items").size());
		assertTrue(page.get("hasMore").asBoolean());
		// The next page keeps limit=1 and moves offset to 1.
		assertTrue(page.get("links").toString().contains(base + "metadata-catalog/?offset=1&limit=1"), page.toString());
	}

	@Test
	void openApiDocuments() throws Exception {
		sql("CREATE TABLE HR.DOC (ID NUMBER PRIMARY KEY, TITLE VARCHAR2(20))");
		// The GET binds :q as an implicit query parameter. The POST block takes :id and :title
		// from the body, sets :status_code, and declares header X-Tag as INT.
		String xml = "<module name=\"hr.openapi\" uri=\"docs/\"><template uriTemplate=\"all/\">"
				+ "<handler method=\"GET\" type=\"json/query\"><content>select id, title from doc where title like :q</content>"
				+ "</handler><handler method=\"POST\" type=\"plsql/block\"><content>begin insert into doc values (:id, :title); "
				+ ":status_code := 201; end;</content><parameter name=\"tag\" aliasing=\"X-Tag\" kind=\"HEADER\" "
				+ "access=\"IN\" type=\"INT\"/></handler></template><template uriTemplate=\"item/:id\"><handler method=\"GET\" "
				+ "type=\"json/query;type=single\"><content>select title from doc where id = :id</content></handler></template></module>";
		send(signedIn("rt/modules/").header("Content-Type", "application/vnd.oracle.apex+xml")
				.POST(HttpRequest.BodyPublishers.ofString(xml)), 201);
		send(signedIn("oauth2/scopes/").header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers
				.ofString("{\"name\": \"hr.docs.item\", \"roles\": [\"SQL Developer\"], \"patterns\": [\"/docs/item/*\"]}")), 201);

		// OpenAPI 3, as the metadata catalog's alternate link names it
		HttpResponse<String> v3 = send(request("open-api-catalog/docs/").header("Accept", "application/openapi+json").GET(), 200);
		assertTrue(v3.headers().firstValue("Content-Type").orElseThrow().startsWith("application/vnd.oai.openapi+json"));
		JsonNode doc = json(v3);
		assertEquals("3.0.0", doc.get("openapi").asText());
		assertEquals(base + "docs/", doc.get("servers").get(0).get("url").asText());
		JsonNode all = doc.get("paths").get("/all/");
		assertEquals("[{\"name\":\"q\",\"in\":\"query\",\"schema\":{\"type\":\"string\"},\"description\":\"implicit\"}]",
				all.get("get").get("parameters").toString());
		// a query's columns, as SQLParameters describes them
		JsonNode rows = all.get("get").get("responses").get("200").get("content").get("application/json").get("schema")
				.get("properties").get("items").get("items").get("properties");
		assertEquals("{\"id\":{\"$ref\":\"#/components/schemas/NUMBER\"},\"title\":{\"$ref\":\"#/components/schemas/VARCHAR2\"}}",
				rows.toString());
		assertEquals("number", doc.get("components").get("schemas").get("NUMBER").get("type").asText());
		// the binds of a block: IN ones in the body, the OUT one not asked for; the declared header
		JsonNode post = all.get("post");
		// INT is described as integer with a digits-only pattern and marked required.
		assertEquals("[{\"name\":\"X-Tag\",\"in\":\"header\",\"schema\":{\"type\":\"integer\",\"pattern\":\"^[+-]?[0-9]+$\"},"
				+ "\"required\":true}]", post.get("parameters").toString());
		assertEquals("#/components/schemas/hr.openapi_ITEM", post.get("requestBody").get("content").get("application/json")
				.get("schema").get("$ref").asText());
		assertEquals("[\"id\",\"title\"]", iterable(doc.get("components").get("schemas").get("hr.openapi_ITEM").get("properties")));
		// the protected template's operation asks for sign-in; the other's does not
		JsonNode item = doc.get("paths").get("/item/{id}").get("get");
		assertEquals("[{\"name\":\"id\",\"in\":\"path\",\"required\":true,\"schema\":{\"type\":\"string\"},"
				+ "\"description\":\"implicit\"}]", item.get("parameters").toString());
		assertEquals(3, item.get("security").size());
		assertFalse(all.get("get").has("security"));
		assertEquals("basic", doc.get("components").get("securitySchemes").get("BasicAuth").get("scheme").asText());

		// Swagger 2 otherwise; a template's path narrows the document to it
		doc = json(send(request("open-api-catalog/docs/all/").GET(), 200));
		assertEquals("2.0", doc.get("swagger").asText());
		assertEquals("/ords/hr/docs", doc.get("basePath").asText());
		assertEquals("[\"/all/\"]", iterable(doc.get("paths")));
		assertEquals("{\"name\":\"payload\",\"in\":\"body\",\"schema\":{\"$ref\":\"#/definitions/hr.openapi_ITEM\"}}",
				doc.get("paths").get("/all/").get("post").get("parameters").get(1).toString());
		// No security definitions until a privilege covers the requested operations.
		assertFalse(doc.has("securityDefinitions"));
		// a privilege of the module protects all its operations
		send(signedIn("oauth2/scopes/").header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers
				.ofString("{\"name\": \"hr.openapi.all\", \"roles\": [\"SQL Developer\"], \"modules\": [\"hr.openapi\"]}")), 201);
		doc = json(send(request("open-api-catalog/docs/all/").GET(), 200));
		assertEquals("basic", doc.get("securityDefinitions").get("BasicAuth").get("type").asText());
		assertEquals(4, doc.get("paths").get("/all/").get("get").get("security").size());
		send(request("open-api-catalog/docs/none/").GET(), 404);
		send(request("open-api-catalog/nodocs/").GET(), 404);
	}

	/**
	 * Field names as JSON array text, e.g. fields id and title give ["id","title"]. An empty
	 * object gives [""], and a name containing ", " or brackets would be split or altered.
	 */
	static String iterable(JsonNode object) {
		java.util.List<String> names = new java.util.ArrayList<>();
		object.fieldNames().forEachRemaining(names::add);
		return names.toString().replace(", ", "\",\"").replace("[", "[\"").replace("]", "\"]");
	}

	static void sql(String... statements) throws Exception {
		// Setup runs as SYS on the database that the pool settings name.
		try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/restdb", "SYS", "sys");
				Statement stmt = sys.createStatement()) {
			for (String statement : statements) {
				stmt.execute(statement);
			}
		}
	}

	static HttpRequest.Builder request(String path) {
		// The path must not start with a slash, since base ends with one.
		return HttpRequest.newBuilder(URI.create(base + path));
	}

	static HttpRequest.Builder signedIn(String path) {
		// Basic sign-in as the HR database user.
		return request(path).header("Authorization",
				"Basic " + Base64.getEncoder().encodeToString("hr:hr".getBytes(StandardCharsets.UTF_8)));
	}

	static HttpResponse<String> send(HttpRequest.Builder request, int status) throws Exception {
		HttpResponse<String> response = RunningServer.send(HttpClient.newHttpClient(), request.build());
		// A wrong status fails with the response body as the message.
		assertEquals(status, response.statusCode(), response.body());
		return response;
	}

	/** The path below the base of the link of a list. */
	static String href(JsonNode list, String rel) {
		for (JsonNode link : list.get("links")) {
			if (rel.equals(link.get("rel").asText())) {
				// Only the part after base is returned, so the href must start with base.
				return link.get("href").asText().substring(base.length());
			}
		}
		throw new AssertionError(rel + " not in " + list);
	}

	static JsonNode json(HttpResponse<String> response) throws Exception {
		return new ObjectMapper().readTree(response.body());
	}
}
