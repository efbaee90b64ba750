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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleDriver;

/**
 * The LIQUIBASE command through the script engine, on the database stand-in.
 */
class LiquibaseCommandTest {

	private static final String URL = "jdbc:oracle:thin:@localhost:1521/lb";

	@TempDir
	Path folder;

	private String before;

	@BeforeEach
	void database() throws SQLException {
		before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.resolve("db").toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER LB PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA LB AUTHORIZATION LB");
		}
	}

	@AfterEach
	void restore() {
		if (before == null) {
			System.clearProperty(OracleDriver.FOLDER_PROPERTY);
		} else {
			System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
		}
	}

	/** Runs the script in the working folder, on the connection (may be null). */
	private String run(Connection conn, String script) {
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.putProperty(ScriptRunnerContext.CD, folder.toString());
		ctx.setCurrentConnection(conn);
		ctx.setBaseConnection(conn);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ScriptExecutor executor = new ScriptExecutor(conn);
		executor.setScriptRunnerContext(ctx);
		executor.setOut(new BufferedOutputStream(bytes));
		executor.setStmt(script);
		executor.run();
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static String changelog(String changeSets) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
				+ "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "  xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\"\n"
				+ "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog"
				+ " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n" + changeSets
				+ "</databaseChangeLog>\n";
	}

	@Test
	void updatesAndRollsBack() throws Exception {
		Files.writeString(folder.resolve("log.xml"), changelog("  <changeSet id=\"1\" author=\"me\">\n"
				+ "    <createTable tableName=\"T1\"><column name=\"ID\" type=\"NUMBER(10)\"/>"
				+ "<column name=\"NAME\" type=\"VARCHAR2(20)\"/></createTable>\n  </changeSet>\n"
				+ "  <changeSet id=\"2\" author=\"me\">\n"
				+ "    <n0:createOracleSynonym objectName=\"S1\" objectType=\"SYNONYM\" ownerName=\"LB\" replaceIfExists=\"false\">\n"
				+ "      <n0:source><![CDATA[SYNONYM S1 FOR T1]]></n0:source>\n    </n0:createOracleSynonym>\n  </changeSet>\n"));
		try (Connection conn = DriverManager.getConnection(URL, "LB", "p")) {
			String out = run(conn, "lb update -changelog log.xml\n");
			assertTrue(out.contains("Synonym S1 created."), out);
			assertTrue(out.contains("Action logged sucessfully."), out);
			try (Statement stmt = conn.createStatement();
					ResultSet rs = stmt.executeQuery("select id from databasechangelog order by orderexecuted")) {
				assertTrue(rs.next(), out);
				assertEquals("1", rs.getString(1));
				assertTrue(rs.next(), out);
				assertEquals("2", rs.getString(1));
			}
			try (Statement stmt = conn.createStatement();
					ResultSet rs = stmt.executeQuery("select id, sequence, sql from databasechangelog_actions")) {
				assertTrue(rs.next(), out);
				assertEquals("2", rs.getString(1));
				assertTrue(rs.getString(3).contains("SYNONYM S1 FOR T1"), rs.getString(3));
			}
		}
	}
}
