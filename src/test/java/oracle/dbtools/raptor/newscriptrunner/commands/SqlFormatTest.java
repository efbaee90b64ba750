/*
 * Creates a two-row table, one name holding a double quote and one null, and runs the same query
 * under each SET SQLFORMAT form. Each form is checked for how it quotes, escapes and lays out
 * values. Further tests cover ANSI console paging and JSON and XML column values written as text.
 * Each run returns all of its output as one string, so the assertions look for fragments.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SET SQLFORMAT: a query's rows written by the result formatter of each form.
 */
class SqlFormatTest {

	@Test
	void writesRowsInEachForm(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			String out = scripts.run("create table t (id number, name varchar2(10));\ninsert into t values (1, 'a\"b');\n"
					+ "insert into t values (2, null);\n"
					+ "set sqlformat csv\nselect id, name from t order by id;\n"
					+ "set sqlformat fixed\nselect id, name from t order by id;\n"
					+ "set sqlformat html\nselect id, name from t order by id;\n"
					+ "set sqlformat json-formatted\nselect id, name from t order by id;\n"
					+ "set sqlformat text\nselect id, name from t order by id;\n"
					+ "set sqlformat delimited | \" \"\nselect id, name from t order by id;\n"
					+ "set sqlformat nosuch\nset sqlformat default\nselect id from t where id = 2;\n");
			// CSV doubles an embedded quote, so a"b becomes "a""b", and writes the null as "".
			assertTrue(out.contains("\"ID\",\"NAME\"\n1,\"a\"\"b\"\n2,\"\"\n"), out);
			// The fixed form quotes and space-pads each value but leaves the inner quote as it is.
			assertTrue(out.matches("(?s).*\n\"1\" +\"a\"b\" *\n.*"), out);
			assertTrue(out.contains("<td>a&quot;b</td>"), out);
			assertTrue(out.contains("<!-- SQL:\nselect id, name from t order by id"), out);
			// The escaped quote in JSON appears as a backslash before the quote, which takes four
			// backslashes in this Java regex literal.
			assertTrue(out.matches("(?s).*\"items\" : \\[\\s*\\{\\s*\"id\" : 1,\\s*\"name\" : \"a\\\\\"b\".*"), out);
			// The text form writes CSV-like lines but does not double the inner quote.
			assertTrue(out.contains("\"ID\",\"NAME\"\n1,\"a\"b\"\n"), out);
			// Delimited with | as separator and " as enclosure doubles the quote as CSV does.
			assertTrue(out.contains("\"ID\"|\"NAME\"\n1|\"a\"\"b\"\n2|\"\"\n"), out);
			// After the rejected form, DEFAULT brings back the column report, which is the last
			// thing written.
			assertTrue(out.endsWith("ID\n--\n2\n\n1 row selected.\n\n"), out);
			assertTrue(out.contains("SQLFORMAT nosuch is not a result format"), out);
		}
	}

	@Test
	void writesAnsiConsoleTablesByPage(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			String out = scripts.run("create table t (id number, name varchar2(10));\ninsert into t values (1, 'ab');\n"
					+ "insert into t values (20, null);\nset sqlformat ansiconsole\nselect id, name from t order by id;\n"
					+ "set pagesize 1\nselect id, name from t order by id;\n");
			// ESC[1m and ESC[0m set and reset bold around the header; ids are right-aligned to the
			// width of 20, and the null name leaves nothing after it.
			assertTrue(out.contains("\u001b[1mID   NAME\u001b[0m\n 1   ab\n20\n\n"), out);
			// With PAGESIZE 1, each row starts a page, so the bold header repeats after a blank
			// line.
			assertTrue(out.contains("\u001b[1mID   NAME\u001b[0m\n 1   ab\n\n\u001b[1mID   NAME\u001b[0m\n20\n"), out);
		}
	}

	@Test
	void writesJsonValuesAsText(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			String out = scripts.run("create table d (id number, j json);\n"
					+ "insert into d values (1, json_object('a' value 1, 'b' value 'x'));\n"
					+ "set sqlformat csv\nselect id, j from d;\n");
			// The JSON column is written as its serialized text, unquoted, inside the CSV row.
			assertTrue(out.contains("1,{\"a\":1,\"b\":\"x\"}"), out);
		}
	}

	@Test
	void writesXmlValuesAsText(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			String out = scripts.run("create table d (id number, x xmltype);\n"
					+ "insert into d values (1, '<a>1<b/></a>');\n"
					+ "set sqlformat json-formatted\nselect id, x from d;\n");
			// The XMLTYPE value appears as a plain JSON string, not a nested object.
			assertTrue(out.contains("\"x\" : \"<a>1<b/></a>\""), out);
		}
	}
}
