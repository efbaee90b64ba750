/*
 * Runs the LIQUIBASE script command end to end and checks both what it prints and what it leaves
 * in the database. Each test writes changelog XML into a JUnit temporary folder, connects as LB
 * through the JDBC driver, and hands lb commands, sometimes mixed with plain SQL, to a
 * ScriptExecutor whose output is captured as text. The driver's folder property must point beneath
 * the temporary folder before the first connection, so setup sets it and creates user and schema
 * LB before every test, and teardown puts the old value back. Three tests call LiquibaseApi
 * directly instead of the script engine, and assertions read tables through a one-value count
 * helper.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.liquibase.core.LiquibaseApi;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleDriver;

/**
 * The LIQUIBASE command through the script engine, on the database stand-in.
 */
class LiquibaseCommandTest {

	/**
	 * Every test connects to this service; writesChangelogs also opens a second service, lb2, as
	 * the target of diff.
	 */
	private static final String URL = "jdbc:oracle:thin:@localhost:1521/lb";

	/**
	 * JUnit injects a fresh directory for each test; it is both the script's working folder and,
	 * through its db subfolder, the driver's folder.
	 */
	@TempDir
	Path folder;

	/**
	 * The property's value before setup, or null if it had none, kept so that restore can put it
	 * back.
	 */
	private String before;

	@BeforeEach
	void database() throws SQLException {
		// The property has to be set before the first getConnection below; setProperty returns the
		// previous value, which is saved.
		before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.resolve("db").toString());
		// SYS creates user LB with password p and a schema it owns; every test then logs in as
		// LB/p.
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER LB PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA LB AUTHORIZATION LB");
		}
	}

	@AfterEach
	void restore() {
		// clearProperty is used when there was no previous value, because System.setProperty
		// throws NullPointerException for a null value.
		if (before == null) {
			System.clearProperty(OracleDriver.FOLDER_PROPERTY);
		} else {
			System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
		}
	}

	/** Runs the script in the working folder, on the connection (may be null). */
	private String run(Connection conn, String script) {
		// Setting CD to the temporary folder lets relative names such as log.xml, ./docs and
		// generated files like t1_table.xml resolve inside it.
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.putProperty(ScriptRunnerContext.CD, folder.toString());
		// Current and base connection are the same object; passing null is how
		// answersWithoutDatabase gets the "Not connected" answers.
		ctx.setCurrentConnection(conn);
		ctx.setBaseConnection(conn);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ScriptExecutor executor = new ScriptExecutor(conn);
		executor.setScriptRunnerContext(ctx);
		executor.setOut(new BufferedOutputStream(bytes));
		// The script may hold several commands, ended by a semicolon or by a newline.
		executor.setStmt(script);
		executor.run();
		// The captured bytes are decoded as UTF-8 once run returns.
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Wraps the given changeSet elements in a databaseChangeLog root that declares the core
	 * namespace and the n0 prefix used by the extension changes.
	 */
	private static String changelog(String changeSets) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
				+ "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "  xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\"\n"
				+ "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog"
				+ " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n" + changeSets
				+ "</databaseChangeLog>\n";
	}

	/**
	 * Writes log.xml with two changesets: id 1 a plain createTable of T1 (ID, NAME), id 2 an
	 * extension createOracleSynonym of S1 for T1.
	 */
	private void changelog() throws Exception {
		Files.writeString(folder.resolve("log.xml"), changelog("  <changeSet id=\"1\" author=\"me\">\n"
				+ "    <createTable tableName=\"T1\"><column name=\"ID\" type=\"NUMBER(10)\"/>"
				+ "<column name=\"NAME\" type=\"VARCHAR2(20)\"/></createTable>\n  </changeSet>\n"
				+ "  <changeSet id=\"2\" author=\"me\">\n"
				+ "    <n0:createOracleSynonym objectName=\"S1\" objectType=\"SYNONYM\" ownerName=\"LB\" replaceIfExists=\"false\">\n"
				+ "      <n0:source><![CDATA[SYNONYM S1 FOR T1]]></n0:source>\n    </n0:createOracleSynonym>\n  </changeSet>\n"));
	}

	/**
	 * Returns the first column of the first row, which suits count(*) queries since they always
	 * return exactly one row.
	 */
	private static int count(Connection conn, String sql) throws SQLException {
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** update with a plain and an extension change, the action log, and the commands on its history. */
	@Test
	void updatesAndRollsBack() throws Exception {
		// Every run below reads log.xml by its relative name through the context's CD folder.
		changelog();
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			// Nothing is applied yet, so status reports both changesets pending; updatesql prints
			// the SQL, including the synonym source with CREATE in front.
			String out = run(conn, "lb status -changelog log.xml;\nlb updatesql -changelog log.xml;\n");
			assertTrue(out.contains("2 changesets have not been applied"), out);
			assertTrue(out.contains("CREATE SYNONYM S1 FOR T1"), out);
			// T1 still missing proves that updatesql only prints its statements and runs none of
			// them.
			assertEquals(0, count(conn, "select count(*) from user_objects where object_name = 'T1'"), out);

			// This command has no semicolon; the newline alone ends it.
			out = run(conn, "lb update -changelog log.xml\n");
			assertTrue(out.contains("Synonym S1 created."), out);
			assertTrue(out.contains("Action logged sucessfully."), out);
			// History rows in orderexecuted order must be changeset 1 and then changeset 2.
			try (Statement stmt = conn.createStatement();
					ResultSet rs = stmt.executeQuery("select id from databasechangelog order by orderexecuted")) {
				assertTrue(rs.next(), out);
				assertEquals("1", rs.getString(1));
				assertTrue(rs.next(), out);
				assertEquals("2", rs.getString(1));
			}
			// The action log holds the extension change's statement: the first row is changeset 2
			// at sequence 0 with the synonym source.
			try (Statement stmt = conn.createStatement();
					ResultSet rs = stmt.executeQuery("select id, sequence, sql from databasechangelog_actions")) {
				assertTrue(rs.next(), out);
				assertEquals("2", rs.getString(1));
				assertEquals(0, rs.getInt(2));
				assertTrue(rs.getString(3).contains("SYNONYM S1 FOR T1"), rs.getString(3));
			}
			assertEquals(1, count(conn, "select count(*) from user_objects where object_name = 'S1'"), out);

			// One script walks the history commands in order. A plain UPDATE plus commit fakes a
			// lock held by 'tester' between the two listlocks calls, and the rollback of one
			// changeset undoes the synonym. The final update has no -changelog.
			out = run(conn, "lb status -changelog log.xml;\nlb tag -tag v1;\nlb tagexists -tag v1;\nlb tagexists -tag v2;\n"
					+ "lb validate -changelog log.xml;\nlb listlocks;\n"
					+ "update databasechangeloglock set locked = 1, lockgranted = systimestamp, lockedby = 'tester';\ncommit;\n"
					+ "lb listlocks;\nlb releaselocks;\nlb clearchecksums -changelog log.xml;\n"
					+ "lb changelogsync -changelog log.xml;\nlb rollbacksql -changelog log.xml -count 1;\n"
					+ "lb rollback -changelog log.xml -count 1;\nlb update;\nlb version;\n");
			assertTrue(out.contains("is up to date"), out);
			assertTrue(out.contains("The database has been tagged v1."), out);
			assertTrue(out.contains("The tag v1 exists in the database."), out);
			assertTrue(out.contains("The tag v2 does not exist in the database."), out);
			assertTrue(out.contains("No validation errors found in log.xml."), out);
			assertTrue(out.contains("There are no locks."), out);
			// The lock listing prints an ID and USER header split by two tabs, then the faked row
			// 1 and tester.
			assertTrue(out.contains("\nID\t\tUSER\n1\t\ttester\n"), out);
			assertTrue(out.contains("The locks have been released."), out);
			assertTrue(out.contains("The checksums of log.xml have been cleared."), out);
			assertTrue(out.contains("Operation completed successfully."), out);
			// rollbacksql prints the quoted DROP statement, and rollback then runs it, which
			// prints the dropped message.
			assertTrue(out.contains("DROP SYNONYM \"S1\""), out);
			assertTrue(out.contains("Synonym \"S1\" dropped."), out);
			// The bare lb update is expected to fail with an error naming databaseChangeLog as
			// null.
			assertTrue(out.contains("databaseChangeLog\" is null"), out);
			assertTrue(out.contains("Liquibase version:    4.28.0"), out);
			assertEquals(0, count(conn, "select count(*) from user_objects where object_name = 'S1'"), out);
			// After rolling back one changeset, only changeset 1 stays in the history, and the
			// synonym's action row is gone too.
			assertEquals(1, count(conn, "select count(*) from databasechangelog"), out);
			assertEquals(0, count(conn, "select count(*) from databasechangelog_actions"), out);
		}
	}

	/** A database link's change reaches its statement, so updatesql writes its source. */
	@Test
	void createsADatabaseLink() throws Exception {
		// link.xml holds one changeset with the extension createOracleDbLink change for L1.
		Files.writeString(folder.resolve("link.xml"), changelog("  <changeSet id=\"1\" author=\"me\">\n"
				+ "    <n0:createOracleDbLink objectName=\"L1\" objectType=\"DB_LINK\" ownerName=\"LB\" replaceIfExists=\"false\">\n"
				+ "      <n0:source><![CDATA[DATABASE LINK L1 USING 'remote']]></n0:source>\n    </n0:createOracleDbLink>\n"
				+ "  </changeSet>\n"));
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			String out = run(conn, "lb updatesql -changelog link.xml;\n");
			// The printed statement is the CDATA source with CREATE in front.
			assertTrue(out.contains("CREATE DATABASE LINK L1 USING 'remote'"), out);
		}
	}

	/** An action of 32,000 characters or more is logged whole, piece by piece. */
	@Test
	void logsALongAction() throws Exception {
		// The comment is 30,006 characters: 30,000 x's between a three-character opening and a
		// three-character closing.
		String comment = "/* " + "x".repeat(30000) + " */";
		Files.writeString(folder.resolve("long.xml"), changelog("  <changeSet id=\"1\" author=\"me\">\n"
				+ "    <n0:createOracleSynonym objectName=\"S2\" objectType=\"SYNONYM\" ownerName=\"LB\" replaceIfExists=\"false\">\n"
				+ "      <n0:source><![CDATA[SYNONYM S2 FOR T9 " + comment + "]]></n0:source>\n    </n0:createOracleSynonym>\n"
				+ "  </changeSet>\n"));
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			// T9 is created in the same script before the update, so the synonym has its target.
			String out = run(conn, "create table t9 (id number);\nlb update -changelog long.xml\n");
			try (Statement stmt = conn.createStatement();
					ResultSet rs = stmt.executeQuery("select sql from databasechangelog_actions")) {
				assertTrue(rs.next(), out);
				// Finding the whole comment in the stored sql shows the long statement was logged
				// without being cut short.
				assertTrue(rs.getString(1).contains(comment), out);
			}
		}
	}

	/** changelogsync records the changesets as run without running them. */
	@Test
	void syncsChangelog() throws Exception {
		changelog();
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			// changelogsync records both changesets, and the status that follows must then report
			// nothing pending.
			String out = run(conn, "lb changelogsync -changelog log.xml;\nlb status -changelog log.xml;\n");
			assertEquals(2, count(conn, "select count(*) from databasechangelog"), out);
			// T1 absent shows that the sync wrote history without creating the table.
			assertEquals(0, count(conn, "select count(*) from user_objects where object_name = 'T1'"), out);
			assertTrue(out.contains("is up to date"), out);
		}
	}

	/** The changelogs of objects and data, the documentation and the differences with another database. */
	@Test
	void writesChangelogs() throws Exception {
		changelog();
		// A second database, lb2, gets the same LB user and schema but no tables, so diff has
		// something to compare against.
		try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/lb2", "SYS", "sys");
				Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER LB PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA LB AUTHORIZATION LB");
		}
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			// The update creates T1, and a committed row gives the data export a value to write.
			// genobject, gencontrolfile, data, dbdoc into ./docs and diff against lb2
			// (host:port/service without the jdbc prefix) all run in one script.
			String out = run(conn, "lb update -changelog log.xml;\ninsert into t1 values (1, 'one');\ncommit;\n"
					+ "lb genobject -type table -name t1;\nlb gencontrolfile;\nlb data;\n"
					+ "lb dbdoc -changelog log.xml -dir ./docs;\nlb diff -url localhost:1521/lb2 -user LB -password p;\n");
			// The generated file is named from the lower-cased object name and type: t1_table.xml.
			assertTrue(out.contains("review created file t1_table.xml"), out);
			String table = Files.readString(folder.resolve("t1_table.xml"));
			assertTrue(table.contains("<n0:createSxmlObject objectName=\"T1\" objectType=\"table\""), table);
			assertTrue(table.contains("<NAME>NAME</NAME>"), table);
			assertTrue(Files.readString(folder.resolve("controller.xml")).contains("<include file="), out);
			assertTrue(Files.readString(folder.resolve("data.xml")).contains("<column name=\"NAME\" value=\"one\"/>"), out);
			assertTrue(Files.exists(folder.resolve("docs").resolve("index.html")), out);
			String diff = Files.readString(folder.resolve("diffResult.txt"));
			// lb2 has no tables, so the report written to diffResult.txt names T1 under the
			// missing tables.
			assertTrue(diff.contains("Missing Table(s)") && diff.contains("T1"), diff);
		}
	}

	/** help and the parse errors need no database; the other commands answer that none is connected. */
	@Test
	void answersWithoutDatabase() {
		// With no connection: help in general, help for one command, an unknown subcommand, and
		// version under the long name liquibase.
		String out = run(null, "lb help;\nlb help update;\nlb foo;\nliquibase version\n");
		assertTrue(out.contains("LIQUIBASE (LB) runs changelogs"), out);
		assertTrue(out.contains("LB UPDATE -changelog <file>"), out);
		assertTrue(out.contains("ERROR: Unknown command supplied please check your arguments. - foo"), out);
		// version needs a database, so it answers "Not connected" instead of a version.
		assertTrue(out.contains("Not connected"), out);
	}

	/** The same actions as library calls. */
	@Test
	void libraryCalls() throws Exception {
		changelog();
		// LiquibaseApi takes no script context, so the changelog is passed as a full path rather
		// than the relative log.xml.
		String log = folder.resolve("log.xml").toString();
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			LiquibaseApi api = new LiquibaseApi();
			assertTrue(api.lbStatus(conn, log).contains("2 changesets have not been applied"));
			api.doUpdate(conn, log);
			// doUpdate runs both changesets, as the two history rows show.
			assertEquals(2, count(conn, "select count(*) from databasechangelog"));
			assertTrue(api.lbValidate(conn, log).contains("No validation errors found"));
		}
	}

	/** The changelogs of the schema's REST services and of an application export. */
	@Test
	void exportsServicesAndApplications() throws Exception {
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("insert into apex_release values ('23.2.0')");
			stmt.execute("insert into apex_workspaces values (1001, 'DEV')");
			stmt.execute("insert into apex_applications (application_id, application_name, workspace_id, workspace)"
					+ " values (100, 'App', 1001, 'DEV')");
			stmt.execute("insert into ords_metadata.ords_modules (id, schema_name, name, uri_prefix) values (1, 'LB', 'hr', '/hr/')");
			stmt.execute("insert into ords_metadata.ords_templates (id, module_id, uri_template) values (2, 1, 'emp/')");
			stmt.execute("insert into ords_metadata.ords_handlers (id, template_id, source_type, method, source)"
					+ " values (3, 2, 'json/collection', 'GET', 'select * from emp')");
			stmt.execute("insert into ords_metadata.ords_schemas values ('LB', 'DISABLED')");
			stmt.execute("insert into ords_metadata.ords_privileges (id, schema_name, name) values (4, 'LB', 'hr.priv')");
			stmt.execute("insert into ords_metadata.ords_roles (id, schema_name, name) values (5, 'LB', 'r1')");
			stmt.execute("insert into ords_metadata.ords_privilege_roles values (4, 5)");
			stmt.execute("insert into ords_metadata.ords_privilege_modules values (4, 1)");
			stmt.execute("insert into ords_metadata.ords_privilege_mappings values (6, 4, '/secret/*')");
		}
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			// Exports the REST module by its name and the application by its id, each into its own
			// file.
			String out = run(conn, "lb genobject -type ords -name hr;\nlb genobject -type apex -applicationid 100;\n");
			assertTrue(out.contains("review created file ords-rest_hr.xml"), out);
			String ords = Files.readString(folder.resolve("ords-rest_hr.xml"));
			assertTrue(ords.contains("<n0:runOracleScript objectName=\"SCRIPT\" objectType=\"ORDS\""), ords);
			assertTrue(ords.contains("ORDS.DEFINE_HANDLER(p_module_name => 'hr', p_pattern => 'emp/', p_method => 'GET'"), ords);
			// The schema row's 'DISABLED' status comes out as p_enabled => FALSE.
			assertTrue(ords.contains("ORDS.ENABLE_SCHEMA(p_enabled => FALSE, p_schema => 'LB'"), ords);
			// The privilege block fills the roles, modules and patterns arrays, each at index 1,
			// before it defines the privilege.
			assertTrue(ords.contains("l_roles(1) := 'r1';\n    l_modules(1) := 'hr';\n    l_patterns(1) := '/secret/*';\n"
					+ "    ORDS.DEFINE_PRIVILEGE(p_privilege_name => 'hr.priv', p_roles => l_roles"), ords);
			assertTrue(out.contains("review created file f100.xml"), out);
			// The application's file is named f followed by its id, here f100.xml.
			assertTrue(Files.readString(folder.resolve("f100.xml")).contains("create_flow(p_id => 100"), out);
		}
	}

	/** A changelog for each object of the schema, in the order they depend on, and the controller. */
	@Test
	void writesSchema() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			// View dv depends on table dept, which also gets a comment, so genschema has to order
			// table, comments and view.
			String out = run(conn, "create table dept (id number(4) primary key, name varchar2(30));\n"
					+ "comment on table dept is 'Departments';\ncreate view dv as select name from dept;\nlb genschema;\n");
			String controller = Files.readString(folder.resolve("controller.xml"));
			// With (?s), . also matches newlines, so the pattern checks that the three file names
			// appear in this order anywhere in the controller.
			assertTrue(controller.matches("(?s).*dept_table.xml.*dept_comments.xml.*dv_view.xml.*"), controller);
			assertTrue(Files.readString(folder.resolve("dept_table.xml")).contains("<NAME>DEPT</NAME>"), out);
			assertTrue(Files.readString(folder.resolve("dept_comments.xml")).contains("IS 'Departments'"), out);
			// No table named SQLCL_LB_CAPTURE_TABLE may remain in the schema after genschema.
			assertEquals(0, count(conn, "select count(*) from user_tables where table_name = 'SQLCL_LB_CAPTURE_TABLE'"), out);
		}
	}

	/** The schema's changelogs as a library call: the controller is returned with them. */
	@Test
	void returnsSchemaFromLibrary() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			// The table is made through the script engine; genDbSchema then returns a map from
			// file name to contents.
			run(conn, "create table dept (id number(4) primary key, name varchar2(30));\n");
			Map<String, String> logs = new LiquibaseApi().genDbSchema(conn);
			assertTrue(logs.containsKey("controller.xml") && logs.get("controller.xml").contains("dept_table.xml"),
					logs.keySet().toString());
		}
	}

	/** createSxmlObject alters a table that exists; its rollback alters it back from the action log. */
	@Test
	void altersTables() throws Exception {
		// Changeset 1 creates T2 with ID only. Changeset 2's SXML describes T2 with ID and an
		// extra NOTE VARCHAR2(40), so, with T2 already there, the update has to alter it.
		Files.writeString(folder.resolve("alter.xml"), changelog("  <changeSet id=\"1\" author=\"me\">\n"
				+ "    <createTable tableName=\"T2\"><column name=\"ID\" type=\"NUMBER(10)\"/></createTable>\n  </changeSet>\n"
				+ "  <changeSet id=\"2\" author=\"me\">\n"
				+ "    <n0:createSxmlObject objectName=\"T2\" objectType=\"TABLE\" ownerName=\"LB\">\n"
				+ "      <n0:source><![CDATA[<TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\"><SCHEMA>LB</SCHEMA>"
				+ "<NAME>T2</NAME><RELATIONAL_TABLE><COL_LIST><COL_LIST_ITEM><NAME>ID</NAME><DATATYPE>NUMBER</DATATYPE>"
				+ "<PRECISION>10</PRECISION><SCALE>0</SCALE></COL_LIST_ITEM><COL_LIST_ITEM><NAME>NOTE</NAME>"
				+ "<DATATYPE>VARCHAR2</DATATYPE><LENGTH>40</LENGTH></COL_LIST_ITEM></COL_LIST></RELATIONAL_TABLE></TABLE>]]>"
				+ "</n0:source>\n    </n0:createSxmlObject>\n  </changeSet>\n"));
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			String out = run(conn, "lb update -changelog alter.xml;\n");
			// The NOTE column exists after the update, so changeset 2 added it to the existing T2.
			assertEquals(1, count(conn, "select count(*) from user_tab_columns where table_name = 'T2' and column_name = 'NOTE'"), out);
			// Rolling back one changeset undoes only changeset 2, which must drop NOTE again.
			out = run(conn, "lb rollback -changelog alter.xml -count 1;\n");
			assertEquals(0, count(conn, "select count(*) from user_tab_columns where table_name = 'T2' and column_name = 'NOTE'"), out);
		}
	}
}
