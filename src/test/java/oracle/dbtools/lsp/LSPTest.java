/*
 * Drives the language server end to end over a socket, as its main method starts it. The server
 * runs on a daemon thread, and the test sends JSON-RPC messages framed by a Content-Length header
 * and reads replies with the same framing. await reads until a wanted message arrives, applying
 * any workspace edits the server asks for to real files and confirming them. A class-wide database
 * user HR owns an EMPLOYEES table with two rows. start must run before send or read, because it
 * fills the socket and streams.
 */
package oracle.dbtools.lsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.Predicate;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.lsp.dictionary.Dictionary;
import oracle.jdbc.OracleDriver;

/**
 * The language server as its main method starts it, driven over a socket with Content-Length
 * framing by a client that applies the server's workspace edits to files.
 */
class LSPTest {
	/**
	 * Static so that the database made in createTable and the documents and outputs of every test
	 * share one folder.
	 */
	@TempDir
	static Path folder;

	/**
	 * The folder property's value before createTable, which restore puts back, or clears if it was
	 * null.
	 */
	private static String before;
	/**
	 * Null until start connects, and start's retry loop relies on that.
	 */
	private Socket socket;
	private InputStream in;
	private OutputStream out;

	@BeforeAll
	static void createTable() throws Exception {
		// The property is set before the first connection and stays for the whole class.
		before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		String url = "jdbc:oracle:thin:@localhost:1521/lspdb";
		try (Connection sys = DriverManager.getConnection(url, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'hr'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
		}
		try (Connection hr = DriverManager.getConnection(url, "HR", "hr"); Statement stmt = hr.createStatement()) {
			stmt.execute("create table EMPLOYEES (EMPLOYEE_ID number(6), LAST_NAME varchar2(20))");
			// Queries later expect exactly these two rows, in this order.
			stmt.execute("insert into EMPLOYEES values (100, 'King'), (101, 'Kochhar')");
		}
	}

	@AfterAll
	static void restore() {
		if (before == null) {
			System.clearProperty(OracleDriver.FOLDER_PROPERTY);
		} else {
			System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
		}
	}

	/**
	 * The header counts UTF-8 bytes, not characters, so the body is encoded first. For example,
	 * "é" adds 2 to the length.
	 */
	private void send(String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		out.write(("Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	/**
	 * readLine pulls single bytes from the same unbuffered stream, so the body starts right after
	 * the blank line. "Content-Length: " is 16 characters long. Without that header, length stays
	 * -1 and the array allocation throws.
	 */
	private JsonObject read() throws IOException {
		DataInputStream data = new DataInputStream(in);
		int length = -1;
		for (String line = readLine(); !line.isEmpty(); line = readLine()) {
			if (line.startsWith("Content-Length: ")) {
				length = Integer.parseInt(line.substring(16));
			}
		}
		byte[] body = new byte[length];
		data.readFully(body);
		// The body is decoded as UTF-8, matching what send writes.
		return Json.createReader(new StringReader(new String(body, StandardCharsets.UTF_8))).readObject();
	}

	/**
	 * Each byte becomes one char, which holds only for ASCII headers. Carriage returns are
	 * dropped, a newline ends the line, and end of stream raises IOException.
	 */
	private String readLine() throws IOException {
		StringBuilder ret = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("closed");
			}
			if (c != '\r') {
				ret.append((char) c);
			}
		}
		return ret.toString();
	}

	/** Reads messages, applying the server's edits, until one matches. */
	private JsonObject await(Predicate<JsonObject> wanted) throws IOException {
		for (;;) {
			JsonObject m = read();
			if ("workspace/applyEdit".equals(m.getString("method", null))) {
				for (JsonValue change : m.getJsonObject("params").getJsonObject("edit").getJsonArray("documentChanges")) {
					apply((JsonObject) change);
				}
				send("{\"jsonrpc\":\"2.0\",\"id\":" + m.getInt("id") + ",\"result\":{\"applied\":true}}");
			} else if (wanted.test(m)) {
				return m;
			}
		}
	}

	private static Path path(String uri) {
		return Paths.get(uri.substring("file://".length()));
	}

	/**
	 * An entry with "kind" is a resource operation. Create makes an empty file only if it is
	 * missing, and delete removes the file. Any other kind only makes the parent folders.
	 */
	private static void apply(JsonObject change) throws IOException {
		if (change.containsKey("kind")) {
			Path file = path(change.getString("uri"));
			Files.createDirectories(file.getParent());
			if ("create".equals(change.getString("kind")) && !Files.exists(file)) {
				Files.createFile(file);
			} else if ("delete".equals(change.getString("kind"))) {
				Files.delete(file);
			}
			return;
		}
		Path file = path(change.getJsonObject("textDocument").getString("uri"));
		// A missing file counts as empty text, and each edit's range is measured on the text as
		// left by the edits before it.
		String text = Files.exists(file) ? Files.readString(file) : "";
		for (JsonValue e : change.getJsonArray("edits")) {
			JsonObject range = ((JsonObject) e).getJsonObject("range");
			int from = offset(text, range.getJsonObject("start"));
			int to = offset(text, range.getJsonObject("end"));
			text = text.substring(0, from) + ((JsonObject) e).getString("newText") + text.substring(to);
		}
		Files.writeString(file, text);
	}

	private static int offset(String text, JsonObject position) {
		int pos = 0;
		for (int line = position.getInt("line"); line > 0 && pos < text.length(); pos++) {
			if (text.charAt(pos) == '\n') {
				line--;
			}
		}
		return Math.min(text.length(), pos + position.getInt("character"));
	}

	/**
	 * A response carries the id and no method. Server-to-client requests, such as applyEdit, carry
	 * both, so they never match here.
	 */
	private static Predicate<JsonObject> answer(int id) {
		return m -> m.containsKey("id") && m.getInt("id") == id && !m.containsKey("method");
	}

	/** Starts the server as its main method does and connects to it. */
	private void start() throws Exception {
		int port;
		// Binding port 0 yields a free port number, which is released before the server is given
		// it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// A daemon thread won't keep the JVM alive if the server never returns, and a failure from
		// main ends only this thread.
		Thread server = new Thread(() -> {
			try {
				LSP.main(new String[] { String.valueOf(port) });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		server.setDaemon(true);
		server.start();
		// The server may not be listening yet, so the connection is tried up to 51 times with 100
		// ms sleeps between tries, about 5 seconds in all. The last failure is rethrown.
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket("localhost", port);
			} catch (IOException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		// A read that gets nothing for 30 seconds fails with a timeout instead of hanging the
		// test.
		socket.setSoTimeout(30000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	/**
	 * Only quotes and newlines are escaped for embedding in JSON, which is enough for the texts
	 * here. Backslashes stay as they are.
	 */
	private static String quoted(String text) {
		return text.replace("\"", "\\\"").replace("\n", "\\n");
	}

	@Test
	void answersOverContentLengthFraming() throws Exception {
		start();
		// The folder URI has no trailing slash, so file names are appended with "/".
		String root = folder.toUri().toString().replaceAll("/$", "");
		String doc = root + "/a.sql";

		send("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"processId\":null,\"rootUri\":\"" + root + "\"}}");
		assertTrue(await(answer(1)).getJsonObject("result").getJsonObject("capabilities").containsKey("completionProvider"));

		String text = "connect HR/hr@\"jdbc:oracle:thin:@localhost:1521/lspdb\";\\nselect * from employees;\\nselect  from employees;\\nselect /*json*/ * from employees;\\n"
				+ "script\\nparser.languageServer.getLSP().createFile(outputStream, '" + root + "/js.txt', 'hi');\\n/\\n"
				+ "select m. from employees e join employees m on e.employee_id = m.employee_id;\\n";
		send("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":\"" + doc
				+ "\",\"languageId\":\"sql\",\"version\":1,\"text\":\"" + text.replace("\"", "\\\"") + "\"}}}");
		JsonObject diagnostics = await(m -> "textDocument/publishDiagnostics".equals(m.getString("method", null)));
		assertEquals(doc, diagnostics.getJsonObject("params").getString("uri"));
		// The document parses without a single diagnostic.
		assertEquals(0, diagnostics.getJsonObject("params").getJsonArray("diagnostics").size());

		send("{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"textDocument/codeLens\",\"params\":{\"textDocument\":{\"uri\":\"" + doc + "\"}}}");
		String lenses = await(answer(2)).getJsonArray("result").toString();
		// A lens's arguments are the document and a value, and the test passes that same value
		// back to the command.
		assertTrue(lenses.contains("\"command\":\"sql.EstablishConnection\",\"arguments\":[\"" + doc + "\",0]"), lenses);
		assertTrue(lenses.contains("\"command\":\"sql.Query\",\"arguments\":[\"" + doc + "\",7]"), lenses);

		send("{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"sql.EstablishConnection\",\"arguments\":[\""
				+ doc + "\",0]}}");
		assertEquals("OK", await(answer(3)).getString("result"));
		// Connecting creates a dictionary folder for this user and database under the workspace,
		// with a TABLES subfolder.
		assertTrue(Files.isDirectory(folder.resolve("Dictionary/hr ~localhost_1521_lspdb/TABLES")));

		send("{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":\"textDocument/completion\",\"params\":{\"textDocument\":{\"uri\":\"" + doc
				+ "\"},\"position\":{\"line\":2,\"character\":7}}}");
		String items = await(answer(4)).getJsonArray("result").toString();
		// Kind 5 is the LSP completion kind for a field.
		assertTrue(items.contains("{\"label\":\"EMPLOYEE_ID\",\"kind\":5}") && items.contains("\"LAST_NAME\""), items);
		// after "alias." only that table's columns, without a prefix
		send("{\"jsonrpc\":\"2.0\",\"id\":13,\"method\":\"textDocument/completion\",\"params\":{\"textDocument\":{\"uri\":\"" + doc
				+ "\"},\"position\":{\"line\":7,\"character\":9}}}");
		assertEquals("[{\"label\":\"EMPLOYEE_ID\",\"kind\":5},{\"label\":\"LAST_NAME\",\"kind\":5}]", await(answer(13)).getJsonArray("result").toString());

		send("{\"jsonrpc\":\"2.0\",\"id\":8,\"method\":\"textDocument/definition\",\"params\":{\"textDocument\":{\"uri\":\"" + doc
				+ "\"},\"position\":{\"line\":1,\"character\":16}}}");
		String definition = await(answer(8)).getJsonObject("result").getString("uri");
		assertEquals(root + "/Dictionary/hr ~localhost_1521_lspdb/TABLES/EMPLOYEES.sql", definition);
		String ddl = Files.readString(path(definition));
		// The table's dictionary file begins with its connect line, then a blank line, then the
		// DDL.
		assertTrue(ddl.startsWith("connect hr@\"jdbc:oracle:thin:@localhost:1521/lspdb\"\n\nCREATE TABLE"), ddl);

		send("{\"jsonrpc\":\"2.0\",\"id\":5,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"sql.Query\",\"arguments\":[\""
				+ doc + "\",7]}}");
		// The command answers OK before the query finishes, and "Query finished" arrives as a
		// showMessage whose params is a plain string. Output goes next to the document, named
		// after it with ".output.csv" added.
		assertEquals("OK", await(answer(5)).getString("result"));
		await(m -> "window/showMessage".equals(m.getString("method", null)) && "Query finished".equals(m.getString("params")));
		assertEquals("EMPLOYEE_ID,LAST_NAME\n100,King\n101,Kochhar\n", Files.readString(folder.resolve("a.sql.output.csv")));

		send("{\"jsonrpc\":\"2.0\",\"id\":9,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"sql.Query\",\"arguments\":[\""
				+ doc + "\",16]}}");
		assertEquals("OK", await(answer(9)).getString("result"));
		await(m -> "window/showMessage".equals(m.getString("method", null)) && "Query finished".equals(m.getString("params")));
		// The file is reparsed and printed again, so whitespace in the JSON doesn't affect the
		// comparison.
		assertEquals("{\"results\":[{\"columns\":[{\"EMPLOYEE_ID\":\"NUMBER\",\"LAST_NAME\":\"VARCHAR2\"}],\"items\":[{\"EMPLOYEE_ID\":100,"
				+ "\"LAST_NAME\":\"King\"},{\"EMPLOYEE_ID\":101,\"LAST_NAME\":\"Kochhar\"}]}]}", Json.createReader(
				new StringReader(Files.readString(folder.resolve("a.sql.output.json")))).readObject().toString());

		// a script block's lens runs it with the document's parser and the stream to the client
		java.util.regex.Matcher js = java.util.regex.Pattern.compile("\"command\":\"sql.JSBlock\",\"arguments\":\\[\"[^\"]*\",(\\d+)\\]")
				.matcher(lenses);
		assertTrue(js.find(), lenses);
		send("{\"jsonrpc\":\"2.0\",\"id\":12,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"sql.JSBlock\",\"arguments\":[\""
				+ doc + "\"," + js.group(1) + "]}}");
		assertEquals("OK", await(answer(12)).getString("result"));
		// Any edit the server requests while the script runs is applied by await.
		assertEquals("hi", Files.readString(folder.resolve("js.txt")));

		// a dictionary document of the same connection: its "Other Users: ..." expands to the users, "Tables: ..." to the tables
		String dict = root + "/hr.dict";
		String dictText = "connect hr@\"jdbc:oracle:thin:@localhost:1521/lspdb\"\n\nTables: ...\nOther Users: ...\n";
		// The file is written to disk as well as opened, because the expanded text is read back
		// from disk.
		Files.writeString(path(dict), dictText);
		send("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":\"" + dict
				+ "\",\"languageId\":\"text\",\"version\":1,\"text\":\"" + quoted(dictText) + "\"}}}");
		await(m -> "textDocument/publishDiagnostics".equals(m.getString("method", null)));
		send("{\"jsonrpc\":\"2.0\",\"id\":10,\"method\":\"textDocument/codeLens\",\"params\":{\"textDocument\":{\"uri\":\"" + dict + "\"}}}");
		lenses = await(answer(10)).getJsonArray("result").toString();
		assertTrue(lenses.contains("\"command\":\"dictionary.ExpandTreeNode\",\"arguments\":[\"" + dict + "\",6]"), lenses);
		send("{\"jsonrpc\":\"2.0\",\"id\":14,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"dictionary.ExpandTreeNode\",\"arguments\":[\""
				+ dict + "\",13]}}");
		assertEquals("OK", await(answer(14)).getString("result"));
		send("{\"jsonrpc\":\"2.0\",\"id\":11,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"dictionary.ExpandTreeNode\",\"arguments\":[\""
				+ dict + "\",6]}}");
		assertEquals("OK", await(answer(11)).getString("result"));
		String expanded = Files.readString(path(dict));
		// Tables now lists EMPLOYEES indented by four spaces, and the users list includes SYS
		// followed by "...".
		assertTrue(expanded.contains("\nTables: \n    EMPLOYEES\nOther Users: \n") && expanded.contains("\n    SYS..."), expanded);

		send("{\"jsonrpc\":\"2.0\",\"id\":6,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"sql.Query\",\"arguments\":[\""
				+ doc + "\",1]}}");
		// A value that falls inside the connect statement runs no query and answers null.
		assertTrue(await(answer(6)).isNull("result"));

		send("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didChange\",\"params\":{\"textDocument\":{\"uri\":\"" + doc
				+ "\",\"version\":2},\"contentChanges\":[{\"text\":\"select (1 from dual;\\nselect 1 from dual;\"}]}}");
		JsonObject error = await(m -> "textDocument/publishDiagnostics".equals(m.getString("method", null)))
				.getJsonObject("params").getJsonArray("diagnostics").getJsonObject(0).getJsonObject("range");
		// Character 7 of "select (1 from dual;" is the "(".
		assertEquals("{\"line\":0,\"character\":7}", error.getJsonObject("start").toString());
		// formatting it answers the syntax error as a message
		send("{\"jsonrpc\":\"2.0\",\"id\":15,\"method\":\"textDocument/formatting\",\"params\":{\"textDocument\":{\"uri\":\"" + doc + "\"}}}");
		String message = await(m -> "window/showMessage".equals(m.getString("method", null))).getJsonObject("params").getString("message");
		assertTrue(message.startsWith("Syntax Error at line 1, column 7\nselect (1 from dual;\n"), message);
		assertTrue(await(answer(15)).isNull("result"));

		// The server answers shutdown with null, exit needs no answer, and the socket is then
		// closed.
		send("{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"shutdown\"}");
		assertTrue(await(answer(7)).isNull("result"));
		send("{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
		socket.close();
	}

	/** A dictionary folder's name reads back as the connection it was made for, underscores and all. */
	@Test
	void dictionaryFolderReadsBackAsItsConnection() {
		// The URL and user both contain underscores, and the folder name must still read back as
		// the lower-cased user with the quoted URL unchanged.
		String name = Dictionary.connAlias("jdbc:oracle:thin:@db_host:1521/orcl_pdb", "APP_USER", null);
		assertEquals("app_user@\"jdbc:oracle:thin:@db_host:1521/orcl_pdb\"", new Dictionary(null).dirName2conn(name));
	}

	/** A message's body is decoded as UTF-8: a script block writes its non-ASCII text back unchanged. */
	@Test
	void decodesBodyAsUtf8() throws Exception {
		// The "é" is sent raw, not escaped, so the body is 2 bytes longer than its character
		// count, and Content-Length has to count those bytes.
		start();
		String root = folder.toUri().toString().replaceAll("/$", "");
		String doc = root + "/u.sql";
		send("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"processId\":null,\"rootUri\":\"" + root + "\"}}");
		await(answer(1));
		String text = "script\nparser.languageServer.getLSP().createFile(outputStream, '" + root + "/u.txt', 'caf\u00e9');\n/\n";
		send("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":\"" + doc
				+ "\",\"languageId\":\"sql\",\"version\":1,\"text\":\"" + quoted(text) + "\"}}}");
		await(m -> "textDocument/publishDiagnostics".equals(m.getString("method", null)));
		send("{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"textDocument/codeLens\",\"params\":{\"textDocument\":{\"uri\":\"" + doc + "\"}}}");
		String lenses = await(answer(2)).getJsonArray("result").toString();
		java.util.regex.Matcher js = java.util.regex.Pattern.compile("\"command\":\"sql.JSBlock\",\"arguments\":\\[\"[^\"]*\",(\\d+)\\]")
				.matcher(lenses);
		assertTrue(js.find(), lenses);
		send("{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"sql.JSBlock\",\"arguments\":[\""
				+ doc + "\"," + js.group(1) + "]}}");
		assertEquals("OK", await(answer(3)).getString("result"));
		assertEquals("caf\u00e9", Files.readString(folder.resolve("u.txt")));

		send("{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":\"shutdown\"}");
		await(answer(4));
		send("{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
		socket.close();
	}

	/**
	 * An Arbori document's lenses: EstablishConnection over its connect statement connects it to
	 * an open SQL document (whose tokens and tree go to a .tree file), Query over a rule runs the
	 * document over the SQL document's tree and writes the rule's tuples with links into the tree.
	 */
	@Test
	void arboriLenses() throws Exception {
		// q.sql holds two statements that each reference one table, and p.arbori connects to it by
		// its URI and defines the rule "tables".
		start();
		String root = folder.toUri().toString().replaceAll("/$", "");
		String sql = root + "/q.sql";
		String sqlText = "select * from employees;\nselect last_name from employees e;\n";
		// q.sql is written to disk before it is opened, so the .tree file can be made beside it.
		Files.writeString(path(sql), sqlText);
		String arbori = root + "/p.arbori";
		String arboriText = "connect \"" + sql + "\";\ntables: [t) query_table_expression;\n";
		send("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"processId\":null,\"rootUri\":\"" + root + "\"}}");
		await(answer(1));
		for (String[] doc : new String[][] { { sql, sqlText }, { arbori, arboriText } }) {
			send("{\"jsonrpc\":\"2.0\",\"method\":\"textDocument/didOpen\",\"params\":{\"textDocument\":{\"uri\":\"" + doc[0]
					+ "\",\"languageId\":\"text\",\"version\":1,\"text\":\"" + quoted(doc[1]) + "\"}}}");
			JsonObject diagnostics = await(m -> "textDocument/publishDiagnostics".equals(m.getString("method", null)));
			assertEquals("[]", diagnostics.getJsonObject("params").getJsonArray("diagnostics").toString());
		}

		send("{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"textDocument/codeLens\",\"params\":{\"textDocument\":{\"uri\":\"" + arbori + "\"}}}");
		String lenses = await(answer(2)).getJsonArray("result").toString();
		assertTrue(lenses.contains("\"command\":\"arbori.EstablishConnection\",\"arguments\":[\"" + arbori + "\",0]"), lenses);
		assertTrue(lenses.contains("\"command\":\"arbori.Query\",\"arguments\":[\"" + arbori + "\",3]"), lenses);

		send("{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"arbori.EstablishConnection\",\"arguments\":[\""
				+ arbori + "\",0]}}");
		assertEquals("OK", await(answer(3)).getString("result"));
		List<String> tree = Files.readAllLines(folder.resolve("q.sql.tree"));
		// The tree file's 13th line is the header of the parse tree section.
		assertEquals("*** ParseTree:", tree.get(12));

		send("{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":\"workspace/executeCommand\",\"params\":{\"command\":\"arbori.Query\",\"arguments\":[\""
				+ arbori + "\",3]}}");
		// This command's "Query finished" message arrives before its answer, and await discards
		// anything it skips, so the message must be awaited first.
		await(m -> "window/showMessage".equals(m.getString("method", null)) && "Query finished".equals(m.getString("params")));
		assertEquals("OK", await(answer(4)).getString("result"));
		List<String> rows = Files.readAllLines(folder.resolve("p.arbori.output.csv"));
		// The rows are the header "t" plus one row for each of the two statements' tables.
		assertEquals(3, rows.size(), rows.toString());
		assertEquals("t", rows.get(0));
		for (String row : rows.subList(1, 3)) {
			// A row ends with the line number after "#L" and one closing quote. That line of the
			// tree must start with the row's bracketed node and " query_table_expression".
			String link = row.substring(row.indexOf("#L") + 2, row.length() - 1);
			assertTrue(row.startsWith("\"[") && row.contains("  " + sql + ".tree#L"), row);
			String line = tree.get(Integer.parseInt(link) - 1);
			assertTrue(line.trim().startsWith(row.substring(1, row.indexOf(")") + 1) + " query_table_expression"), line);
		}

		send("{\"jsonrpc\":\"2.0\",\"id\":5,\"method\":\"shutdown\"}");
		await(answer(5));
		send("{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
		socket.close();
	}
}
