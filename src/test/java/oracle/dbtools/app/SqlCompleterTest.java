/*
 * Checks SqlCompleter against a database built once for all tests. SYS creates HR and a WEB_PAGES
 * alias, HR creates two tables, and the HR connection stays open for every completion. complete
 * takes text with a | at the cursor and returns each item's text. The driver's folder property is
 * set before any connection and restored after all tests.
 */
package oracle.dbtools.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.jdbc.OracleDriver;

/** Completion of tables, columns and a package's procedures from the stand-in's dictionary views. */
class SqlCompleterTest {
	private static final String URL = "jdbc:oracle:thin:@localhost:1521/completedb";

	@TempDir
	static Path folder;

	/**
	 * The property's earlier value, or null if it had none, so close can put it back as it was.
	 */
	private static String before;
	private static Connection conn;

	@BeforeAll
	static void createObjects() throws Exception {
		// setProperty returns the previous value, which is kept in before.
		before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'hr'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			stmt.execute("CREATE SCHEMA WEB_PAGES");
			stmt.execute("CREATE ALIAS WEB_PAGES.TO_TEXT FOR 'java.lang.Integer.toString(int,int)'");
		}
		conn = DriverManager.getConnection(URL, "HR", "hr");
		try (Statement stmt = conn.createStatement()) {
			stmt.execute("create table EMPLOYEES (EMPLOYEE_ID number, LAST_NAME varchar2(20))");
			stmt.execute("create table DEPARTMENTS (DEPARTMENT_ID number)");
		}
	}

	@AfterAll
	static void close() throws Exception {
		// Closes the shared connection first, then clears the property or restores its earlier
		// value, depending on whether one was set.
		conn.close();
		if (before == null) {
			System.clearProperty(OracleDriver.FOLDER_PROPERTY);
		} else {
			System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
		}
	}

	private static List<String> complete(String text) {
		int pos = text.indexOf('|');
		CompletionList list = new SqlCompleter(conn).complete(text.replace("|", ""), pos);
		List<String> ret = new ArrayList<>();
		// Each item becomes its text, such as EMPLOYEES TABLE.
		for (CompletionItem item : list.entries) {
			ret.add(item.toString());
		}
		return ret;
	}

	@Test
	void completesTablesColumnsAndProcedures() {
		List<String> tables = complete("select * from EMP|");
		assertTrue(tables.contains("EMPLOYEES TABLE"), tables.toString());
		// Only names starting with EMP are offered.
		assertTrue(!tables.contains("DEPARTMENTS TABLE"), tables.toString());

		List<String> columns = complete("select | from employees");
		assertTrue(columns.contains("EMPLOYEE_ID COLUMN") && columns.contains("LAST_NAME COLUMN"), columns.toString());

		List<String> joined = complete("select | from employees e join departments d on e.x = d.y");
		// With aliases, columns come with the alias prefix, in the order of the tables in FROM;
		// the unknown x and y in the ON clause do not affect the list.
		assertEquals("[e.EMPLOYEE_ID COLUMN, e.LAST_NAME COLUMN, d.DEPARTMENT_ID COLUMN]", joined.toString());

		List<String> where = complete("select * from employees where LAST|");
		assertEquals("[LAST_NAME COLUMN]", where.toString());

		// After a package name and a dot, that package's procedures are offered.
		List<String> procedures = complete("begin web_pages.|");
		assertTrue(procedures.contains("TO_TEXT PROCEDURE"), procedures.toString());
	}
}
