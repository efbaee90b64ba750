/*
 * Creates a DOCS table in a temporary database folder with three JSON documents, wraps it in
 * OracleCursorImpl and reads it through SodaInputStream. With a page size of 2 the stream must
 * yield exactly the first two items as one JSON text. Timestamps appear as UTC ISO strings,
 * missing ones as null, and the document itself inline as value, followed by hasMore true and
 * count 2. With a size of 0 the stream must yield all three documents.
 */
package oracle.json.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.entrypoint.RunningServer;
import oracle.soda.rdbms.impl.OracleCursorImpl;

/**
 * A document collection of the database stand-in streamed as JSON, a page at a time.
 */
class SodaInputStreamTest {

	@TempDir
	Path dir;

	@Test
	void streamsTheCollection() throws Exception {
		// The resources close in reverse order: statement, connection, then the database folder.
		try (AutoCloseable folder = RunningServer.databaseFolder(dir);
				Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/sodadb", "SYS", "sys");
				Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE DOCS (ID VARCHAR2(10), VERSION VARCHAR2(10), LAST_MODIFIED TIMESTAMP, "
					+ "CREATED TIMESTAMP, JSON_DOCUMENT CLOB)");
			stmt.execute("INSERT INTO DOCS VALUES ('1', 'v1', TIMESTAMP '2024-01-02 03:04:05', "
					+ "TIMESTAMP '2024-01-01 00:00:00', '{\"a\":1}'), ('2', 'v2', NULL, NULL, '{\"b\":[2]}'), "
					+ "('3', 'v3', NULL, NULL, '{}')");
			OracleCursorImpl cursor = new OracleCursorImpl(conn, "DOCS");
			try (SodaInputStream page = new SodaInputStream(cursor, 2)) {
				// The stream must run the same SQL that the cursor builds.
				assertEquals(cursor.getQuery(), page.internalSql);
				assertEquals("{\"items\":[{\"id\":\"1\",\"etag\":\"v1\",\"lastModified\":\"2024-01-02T03:04:05Z\","
						+ "\"created\":\"2024-01-01T00:00:00Z\",\"value\":{\"a\":1}},{\"id\":\"2\",\"etag\":\"v2\","
						+ "\"lastModified\":null,\"created\":null,\"value\":{\"b\":[2]}}],\"hasMore\":true,\"count\":2}",
						new String(page.readAllBytes(), StandardCharsets.UTF_8));
			}
			try (SodaInputStream all = new SodaInputStream(new OracleCursorImpl(conn, "DOCS"), 0)) {
				// Splitting on "id" gives one more piece than there are matches, so subtracting 1
				// counts the documents; 4 pieces mean 3 documents.
				assertEquals(3, new String(all.readAllBytes(), StandardCharsets.UTF_8).split("\"id\"").length - 1);
			}
		}
	}
}
