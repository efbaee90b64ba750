/*
 * Tests ProcessQueries against a JDBC connection. Each test has SYS create a user with its own
 * schema, creates tables as that user, and passes query text to addQuery. It then reads the static
 * ProcessQueries.getSchemas() map to check which tables are facts, which columns carry aggregates
 * or grouping, and which columns join. The driver's folder property points at a fresh temporary
 * directory during each test and is put back afterwards. Because the schemas are read through a
 * static method and not the instance, each test signs in under a different user name (QA, QB, QC).
 */
package oracle.analysis.queries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.jdbc.OracleDriver;
import oracle.schema.analysis.queryanalysis.Column;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.queryanalysis.Table;

/**
 * Reads queries into the model of the tables and columns they use, on the database stand-in.
 */
class ProcessQueriesTest {

	/**
	 * The thin URL with the service name "queries"; SYS and every test user connect through it.
	 */
	private static final String URL = "jdbc:oracle:thin:@localhost:1521/queries";

	@TempDir
	Path folder;

	/**
	 * The folder property's value from before the test, or null if it was unset, so restoreFolder
	 * can put it back.
	 */
	private String before;

	@BeforeEach
	void useFolder() {
		// System.setProperty returns the previous value, which becomes the saved one.
		before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
	}

	@AfterEach
	void restoreFolder() {
		// System.setProperty throws NullPointerException on a null value, so a property that was
		// unset before must be cleared instead.
		if (before == null) {
			System.clearProperty(OracleDriver.FOLDER_PROPERTY);
		} else {
			System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
		}
	}

	/** A new user with its own schema, made by SYS and signed in. */
	private static Connection user(String name) throws SQLException {
		// The SYS connection is closed by the try-with-resources before the new user signs in. The
		// name is concatenated into the DDL, so it must be a plain identifier.
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER " + name + " PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA " + name + " AUTHORIZATION " + name);
		}
		// The caller owns the returned connection and closes it in its own try-with-resources.
		return DriverManager.getConnection(URL, name, "p");
	}

	/** Tables, an aggregated column (its table is a fact), a grouping column and a join. */
	@Test
	void addsTablesColumnsAndJoins() throws SQLException {
		try (Connection conn = user("QA"); Statement qa = conn.createStatement()) {
			qa.execute("create table PRODUCTS (PROD_ID number(6) primary key, CATEGORY varchar2(20))");
			qa.execute("create table SALES (PROD_ID number(6), AMOUNT number(10,2))");
			// Only this connection is passed in; the schema is given to each addQuery call as its
			// second argument.
			ProcessQueries queries = new ProcessQueries(conn);
			// The text holds a comment line, a grouped query and a trailing DELETE after the
			// semicolon, and addQuery still returns true.
			assertTrue(queries.addQuery("-- sales by category\nselect p.category, sum(s.amount) total"
					+ " from sales s, products p where s.prod_id = p.prod_id group by p.category;"
					+ " delete from sales", "qa"));
			// A qualifier naming an unknown schema makes addQuery return false instead of
			// throwing.
			assertFalse(queries.addQuery("select x from nosuch.t", "qa"), "a schema the database doesn't know");

			// The schema passed as "qa" is stored under the upper-case key "QA".
			Schema schema = ProcessQueries.getSchemas().get("QA");
			Table sales = schema.getTable("SALES");
			Table products = schema.getTable("PRODUCTS");
			assertTrue(sales.isFact());
			assertFalse(products.isFact());
			// getAggragate yields a collection, so a single SUM prints as "[SUM]"; the SUM over
			// s.amount is what makes SALES a fact.
			assertEquals("[SUM]", sales.getColumn("AMOUNT").getAggragate().toString());
			assertTrue(products.getColumn("CATEGORY").isGroupBy());
			Column key = sales.getColumn("PROD_ID");
			assertTrue(key.isJoin());
			// The condition s.prod_id = p.prod_id makes SALES.PROD_ID a join column whose first
			// partner is PRODUCTS.PROD_ID.
			assertEquals(products.getColumn("PROD_ID"), key.getJoinColumn().get(0));
		}
	}

	/** Each of several queries in one text adds its tables and columns. */
	@Test
	void keepsEveryQueryOfTheText() throws SQLException {
		try (Connection conn = user("QC"); Statement qc = conn.createStatement()) {
			qc.execute("create table ITEMS (ITEM_ID number(6) primary key, NAME varchar2(20))");
			qc.execute("create table ORDERS (ITEM_ID number(6), QTY number(6))");
			// Two SELECTs are separated by semicolons in one text; both must be processed for both
			// assertions below to hold.
			assertTrue(new ProcessQueries(conn).addQuery("select sum(qty) from orders; select name from items;", "qc"));

			Schema schema = ProcessQueries.getSchemas().get("QC");
			assertEquals("[SUM]", schema.getTable("ORDERS").getColumn("QTY").getAggragate().toString());
			assertEquals("NAME", schema.getTable("ITEMS").getColumn("NAME").getName());
		}
	}

	/** A query with a subquery keeps the outer query's tables and columns. */
	@Test
	void keepsTheOuterQueryOfASubquery() throws SQLException {
		try (Connection conn = user("QB"); Statement qb = conn.createStatement()) {
			qb.execute("create table ITEMS (ITEM_ID number(6) primary key)");
			qb.execute("create table ORDERS (ITEM_ID number(6), QTY number(6))");
			// The IN subquery reads ITEMS, but the check is on the outer query's SUM over
			// ORDERS.QTY.
			assertTrue(new ProcessQueries(conn).addQuery("select sum(o.qty) from orders o"
					+ " where o.item_id in (select item_id from items);", "qb"));

			Table orders = ProcessQueries.getSchemas().get("QB").getTable("ORDERS");
			assertEquals("[SUM]", orders.getColumn("QTY").getAggragate().toString());
		}
	}
}
