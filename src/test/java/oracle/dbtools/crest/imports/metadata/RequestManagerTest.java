/*
 * Drives RequestManager.handleRequest with an in-memory Request that holds parameters and writes
 * to a StringWriter. The "oper" parameter picks the operation. hello returns its text in the
 * result, hello2 writes JSON to the writer, dataguide writes a JSON array describing the JSON
 * found in a table's columns, and an unknown operation gives null. A table with a JSON-checked
 * column and a plain column holding JSON is filled first, so the data guide has paths and types to
 * report.
 */
package oracle.dbtools.crest.imports.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.jdbc.OracleDriver;

/**
 * Requests of the design model's request manager on the database stand-in.
 */
class RequestManagerTest {

	private static final String URL = "jdbc:oracle:thin:@localhost:1521/dataguide";

	/** A request as the web application's wrapper hands it in. */
	static class Request implements RequestManager.ContentWrapper {
		/**
		 * Maps each name to all its values, as a servlet parameter map does.
		 */
		final Map<String, String[]> parameters = new HashMap<>();
		final StringWriter out = new StringWriter();
		String contentType;

		/**
		 * The arguments alternate name and value, so their count must be even. A repeated name
		 * adds to the array: ("a","1","a","2") gives a -> ["1","2"].
		 */
		Request(String... nameValues) {
			for (int i = 0; i < nameValues.length; i += 2) {
				parameters.merge(nameValues[i], new String[] { nameValues[i + 1] }, (a, b) -> {
					String[] both = java.util.Arrays.copyOf(a, a.length + 1);
					both[a.length] = b[0];
					return both;
				});
			}
		}

		/**
		 * Any call to the byte streams fails the test; only getWriter is usable.
		 */
		public OutputStream getOutputStream() {
			throw new UnsupportedOperationException();
		}

		public Writer getWriter() {
			return out;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public String getContentType() {
			return contentType;
		}

		public InputStream getInputStream() {
			throw new UnsupportedOperationException();
		}

		public String[] getParameterValues(String name) {
			// A missing name gives an empty array, not null.
			return parameters.getOrDefault(name, new String[0]);
		}

		public Map<String, String[]> getParameterMap() {
			return parameters;
		}

		public String getParameter(String name) {
			String[] values = parameters.get(name);
			// Only the first value is returned, or null when the name is absent.
			return values == null ? null : values[0];
		}

		/**
		 * Status and headers are ignored.
		 */
		public void setStatus(int sc) {
		}

		public void addHeader(String name, String value) {
		}
	}

	/** hello, hello2, and the data guide of a table's declared JSON column and of a named column. */
	@Test
	void answersHelloAndDataGuide(@TempDir Path folder) throws Exception {
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER PO PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA PO AUTHORIZATION PO");
			try (Connection conn = DriverManager.getConnection(URL, "PO", "p"); Statement po = conn.createStatement()) {
				po.execute("create table orders (id number, details varchar2(4000) check (details is json), note varchar2(400))");
				po.execute("insert into orders values (1, '{\"po\":12,\"items\":[{\"part\":\"bolt\"}],\"rush\":true}', '{\"a\":\"x\"}')");
				po.execute("insert into orders values (2, '{\"po\":3456,\"ship\":{\"city\":\"Oslo\"}}', null)");

				// hello returns its text in the result object with the text content type.
				RequestManager.RequestResult hello = RequestManager.handleRequest(conn, "/dma", new Request("oper", "hello"), null);
				assertEquals("Hello in string", hello.result);
				assertEquals(RequestManager.CT_TEXT, hello.contentType);

				Request hello2 = new Request("oper", "hello2");
				// hello2 reports processed, and its answer is read back from the writer.
				assertTrue(RequestManager.handleRequest(conn, "/dma", hello2, null).processed);
				assertEquals("Hello in stream", read(hello2).asJsonObject().getString("result"));

				// Without "column", only DETAILS, the column declared with an IS JSON check, is
				// described, although NOTE also holds JSON.
				Request declared = new Request("oper", "dataguide", "schema", "PO", "table", "ORDERS");
				RequestManager.RequestResult rr = RequestManager.handleRequest(conn, "/dma", declared, null);
				assertTrue(rr.processed);
				JsonArray guides = read(declared).asJsonArray();
				assertEquals(1, guides.size(), declared.out.toString());
				JsonObject guide = guides.getJsonObject(0);
				assertEquals("DETAILS", guide.getString("name"));
				Map<String, String> types = new HashMap<>();
				for (JsonObject entry : guide.getJsonArray("dataguide").getValuesAs(JsonObject.class)) {
					// The types are keyed by o:path, and the paths from both rows merge. $.rush
					// comes only from row 1 and $.ship.city only from row 2. An array's members
					// are pathed under it, as in $.items.part.
					types.put(entry.getString("o:path"), entry.getString("type"));
				}
				assertEquals("number", types.get("$.po"));
				assertEquals("array", types.get("$.items"));
				assertEquals("string", types.get("$.items.part"));
				assertEquals("boolean", types.get("$.rush"));
				assertEquals("string", types.get("$.ship.city"));

				Request named = new Request("oper", "dataguide", "schema", "PO", "table", "ORDERS", "column", "NOTE");
				RequestManager.handleRequest(conn, "/dma", named, null);
				JsonObject note = read(named).asJsonArray().getJsonObject(0);
				assertEquals("NOTE", note.getString("name"));
				// A named column is described even without a JSON check. This checks the second
				// entry of NOTE's guide.
				assertEquals("$.a", note.getJsonArray("dataguide").getJsonObject(1).getString("o:path"));

				Request missing = new Request("oper", "dataguide", "schema", "PO", "table", "NOSUCH", "column", "X");
				RequestManager.handleRequest(conn, "/dma", missing, null);
				// A missing table does not throw: the array holds an object whose "error" text
				// carries the database's error code.
				assertTrue(read(missing).asJsonArray().getJsonObject(0).getString("error").contains("ORA-44002"), missing.out.toString());

				// null means the manager does not handle this operation.
				assertNull(RequestManager.handleRequest(conn, "/dma", new Request("oper", "other"), null));
			}
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	private static javax.json.JsonValue read(Request request) {
		// The whole writer content is parsed as one JSON value, so each Request must be read after
		// the single call that wrote to it.
		return Json.createReader(new StringReader(request.out.toString())).readValue();
	}
}
