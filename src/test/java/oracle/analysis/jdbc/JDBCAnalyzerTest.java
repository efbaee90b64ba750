package oracle.analysis.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.analysis.relational.OavCreator;
import oracle.analysis.relational.SchemaBrowse;
import oracle.jdbc.OracleDriver;
import oracle.schema.analysis.AutoCubeData;
import oracle.schema.analysis.AutoCubeDim;

/**
 * Analyses a fact table and its dimension tables on the database stand-in.
 */
class JDBCAnalyzerTest {

	private static final String URL = "jdbc:oracle:thin:@localhost:1521/analysis";

	@TempDir
	static Path folder;

	private static String before;

	private static Connection conn;

	@BeforeAll
	static void createTables() throws SQLException {
		// The driver's folder property points at the temporary folder. The old value is kept so
		// that close() can restore it.
		before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		// SYS creates the user SH and its schema. The tables are then made by SH, so they belong
		// to that schema.
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER SH PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA SH AUTHORIZATION SH");
		}
		// This connection is shared by every test and closed in close().
		conn = DriverManager.getConnection(URL, "SH", "p");
		try (Statement stmt = conn.createStatement()) {
			stmt.execute("create table PRODUCTS (PROD_ID number(6) primary key, PROD_NAME varchar2(30) not null,"
					+ " CATEGORY varchar2(20), CATEGORY_DESC varchar2(40))");
			// Four products in two categories, two each: CATEGORY has 2 distinct values against
			// PROD_ID's 4.
			stmt.execute("insert into PRODUCTS values (1, 'Apple', 'FRUIT', 'Fresh fruit'), (2, 'Pear', 'FRUIT', 'Fresh fruit'),"
					+ " (3, 'Carrot', 'VEG', 'Root vegetables'), (4, 'Leek', 'VEG', 'Root vegetables')");
			stmt.execute("create table CUSTOMERS (CUST_ID number(6) primary key, CUST_NAME varchar2(30) not null,"
					+ " CITY varchar2(20), COUNTRY varchar2(20))");
			// Five customers, four cities and two countries, and each city lies in one country:
			// COUNTRY over CITY over CUST_ID.
			stmt.execute("insert into CUSTOMERS values (1, 'Ann', 'Paris', 'France'), (2, 'Bob', 'Paris', 'France'),"
					+ " (3, 'Cid', 'Lyon', 'France'), (4, 'Dan', 'Berlin', 'Germany'), (5, 'Eve', 'Munich', 'Germany')");
			stmt.execute("create table SALES (PROD_ID number(6) references PRODUCTS, CUST_ID number(6) references CUSTOMERS,"
					+ " QUANTITY number(6), AMOUNT number(10,2))");
			// Every PROD_ID and CUST_ID used here exists in its dimension table.
			stmt.execute("insert into SALES values (1, 1, 3, 4.50), (2, 1, 1, 2.25), (3, 2, 5, 1.10), (4, 3, 2, 3.75),"
					+ " (1, 4, 7, 9.80), (2, 5, 4, 6.00), (3, 5, 2, 1.20), (4, 2, 1, 0.95), (1, 3, 6, 7.40), (2, 4, 3, 4.05)");
			stmt.execute("create table FLAT_SALES (COUNTRY varchar2(20), CITY varchar2(20), CATEGORY varchar2(20),"
					+ " PRODUCT varchar2(20), AMOUNT number(10,2))");
			// Each city lies in one country and each product in one category, so the four text
			// columns form two hierarchies.
			stmt.execute("insert into FLAT_SALES values ('France', 'Paris', 'FRUIT', 'Apple', 1.5),"
					+ " ('France', 'Paris', 'VEG', 'Leek', 2.5), ('France', 'Lyon', 'FRUIT', 'Pear', 3.5),"
					+ " ('Germany', 'Berlin', 'VEG', 'Carrot', 4.5), ('Germany', 'Munich', 'FRUIT', 'Apple', 5.5),"
					+ " ('Germany', 'Berlin', 'FRUIT', 'Pear', 6.5)");
		}
	}

	@AfterAll
	static void close() throws SQLException {
		conn.close();
		// The property is put back as it was, or cleared if it had no value before.
		if (before == null) {
			System.clearProperty(OracleDriver.FOLDER_PROPERTY);
		} else {
			System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
		}
	}

	/** The dimensions, their hierarchies and the joins of a fact table; then the model as JSON. */
	@Test
	void findsDimensionsHierarchiesAndJoins() throws Exception {
		// CUST% is a name pattern; it has to bring in CUSTOMERS for the join asserted below.
		JDBCAnalyzer analyzer = new JDBCAnalyzer(conn, "SALES", new String[] { "PRODUCTS", "CUST%" }, "test");
		String result = analyzer.analyze();
		AutoCubeData cube = analyzer.getAutoCubeData();
		List<String> joins = Arrays.asList(analyzer.getFactDimJoins());
		assertTrue(joins.contains("SALES.PROD_ID=PRODUCTS.PROD_ID"), joins + "\n" + result);
		assertTrue(joins.contains("SALES.CUST_ID=CUSTOMERS.CUST_ID"), joins + "\n" + result);
		// Exactly the two declared foreign keys count as joins.
		assertEquals(2, joins.size(), joins.toString());
		assertTrue(analyzer.getSchemaBrowse().data.constrainsList.containsAll(joins), "the fact's declared keys are read");
		Map<String, List<String>> levels = new HashMap<>();
		for (AutoCubeDim dim : cube.autoCubeDimList) {
			levels.put(dim.dimName, dim.genNames);
		}
		// Levels are listed top first, with the key last.
		assertEquals(Arrays.asList("CATEGORY", "PROD_ID"), levels.get("PRODUCTS"), result);
		assertEquals(Arrays.asList("COUNTRY", "CITY", "CUST_ID"), levels.get("CUSTOMERS"), result);
		// QUANTITY and AMOUNT are the measures, in column order.
		assertEquals(Arrays.asList("QUANTITY", "AMOUNT"), Arrays.asList(cube.getHeaderText(cube.getMeasures().get(0)),
				cube.getHeaderText(cube.getMeasures().get(1))), result);

		String json = new OavCreator(analyzer).getJson("SALES_AV", "Sales", "Sales by product", "P1");
		assertTrue(json.contains("\"factTable\":\"SALES\""), json);
		assertTrue(json.contains("\"levelName\":\"COUNTRY\""), json);
		// PROD_NAME is the member name of the product level.
		assertTrue(json.contains("\"memberNameColumn\":\"PROD_NAME\""), json);
	}

	/** Without dimension tables the fact's own columns make its dimensions; a missing fact is refused. */
	@Test
	void analysesFactAloneAndRefusesMissingFact() throws Exception {
		// An empty source array means no dimension tables.
		JDBCAnalyzer analyzer = new JDBCAnalyzer(conn, "FLAT_SALES", new String[0], "alone");
		// The owner is given in lower case; the JSON below shows it as SH.
		analyzer.analyze("sh");
		AutoCubeData cube = analyzer.getAutoCubeData();
		assertEquals(0, cube.autoCubeDimList.size());
		// Only AMOUNT, the fifth column, is a measure; the four text columns go to hierarchies.
		assertEquals(Arrays.asList(5), cube.getMeasures());
		List<List<String>> hierarchies = new ArrayList<>();
		for (List<ArrayList<Integer>> levels : cube.getOwnHierarchies()) {
			List<String> names = new ArrayList<>();
			levels.forEach(level -> names.add(cube.getHeaderText(level.get(0))));
			hierarchies.add(names);
		}
		// Each hierarchy is listed top first: CITY under COUNTRY, and PRODUCT under CATEGORY.
		assertEquals(Arrays.asList(Arrays.asList("COUNTRY", "CITY"), Arrays.asList("CATEGORY", "PRODUCT")), hierarchies);
		String json = new OavCreator(analyzer).getJson("FLAT_AV", "Flat", "Flat sales", "P2");
		assertTrue(json.contains("\"name\":\"PRODUCT\",\"owner\":\"SH\",\"source\":\"FLAT_SALES\""), json);
		// The constructor itself checks the fact table, with null sources, and the message must
		// match exactly.
		Exception e = assertThrows(Exception.class, () -> new JDBCAnalyzer(conn, "NOSUCH", (String[]) null, "missing"));
		assertEquals("Could not find table : NOSUCH", e.getMessage());
	}

	/** A fact that the named owner doesn't hold is refused, again and again, and analyses still run. */
	@Test
	void refusesUnreadableFactAndGoesOn() {
		// The timeout is preemptive: a hang in any of the six analyses fails the test after 30
		// seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			for (int i = 0; i < 5; i++) {
				// Five rounds check that a refusal leaves the shared connection usable.
				JDBCAnalyzer analyzer = new JDBCAnalyzer(conn, "FLAT_SALES", new String[0], "other");
				// NOBODY holds no FLAT_SALES, so the analysis fails with SQLException.
				assertThrows(SQLException.class, () -> analyzer.analyze("NOBODY"));
			}
			// With the default owner, the same table still analyses after the failures.
			new JDBCAnalyzer(conn, "FLAT_SALES", new String[0], "after").analyze();
		});
	}

	/** The fact joined to its dimensions, made a view. */
	@Test
	void makesViewOfJoins() throws Exception {
		// With null sources, the dimensions still come from the fact's foreign keys.
		JDBCAnalyzer analyzer = new JDBCAnalyzer(conn, "SALES", (String[]) null, "view");
		analyzer.analyze();
		SchemaBrowse browse = analyzer.getSchemaBrowse();
		// The view's columns are named table.column with lower-case table names, which is why they
		// are quoted below.
		browse.generateViewFromSelect("SALES_FLAT", browse.generateDeNormSQL(analyzer.getFactDimJoins(), "SALES"));
		try (Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("select count(*), sum(\"sales.AMOUNT\") from SALES_FLAT"
						+ " where \"products.CATEGORY\" = 'FRUIT' and \"customers.COUNTRY\" = 'France'")) {
			rs.next();
			assertEquals(3, rs.getInt(1));
			// BigDecimal equality includes the scale, so the sum must come back with two decimals.
			assertEquals(new BigDecimal("14.15"), rs.getBigDecimal(2));
		}
	}
}
