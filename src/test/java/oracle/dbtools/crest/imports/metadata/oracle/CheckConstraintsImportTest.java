/*
 * Each test creates HR and one table, imports only HR's TABLE objects into a new design, and
 * inspects the imported columns and table. The first test checks where a NOT NULL constraint, a
 * one-column check and a two-column check end up. The second test checks that a column that is
 * both NOT NULL and IS JSON keeps both traits.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.jdbc.OracleDriver;

/**
 * The check constraints of a table imported from the stand-in's dictionary: a NOT NULL constraint
 * and a check on one column go to the column, a check on two columns to the table.
 */
class CheckConstraintsImportTest {

	private static final String URL = "jdbc:oracle:thin:@localhost:1521/chk";

	@Test
	void importsColumnAndTableChecks(@TempDir Path folder) throws Exception {
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			try (Connection conn = DriverManager.getConnection(URL, "HR", "p"); Statement hr = conn.createStatement()) {
				hr.execute("create table emp (id number(6) primary key, name varchar2(40) not null,"
						+ " salary number(8,2) constraint emp_salary_ck check (salary > 0), start_d date, end_d date,"
						+ " constraint emp_dates_ck check (start_d < end_d))");

				Design design = new Design("HR design");
				DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
				// Only HR is kept, and get(0) below needs it to be present, or it throws
				// IndexOutOfBoundsException.
				List<DBObject> schemas = handler.getSchemas(conn);
				schemas.removeIf(s -> !"HR".equals(s.getName()));
				schemas.get(0).setSelected(true);
				// The "TABLE" argument limits the imported objects to tables.
				handler.generateDesign(conn, handler.getDBObjects(conn, schemas, "TABLE"), new ImportLogger());

				Table emp = design.getRelationalDesign().getTableSet().getBySchemaAndName("HR", "EMP");
				Column name = emp.getElementByName("NAME");
				assertTrue(name.isMandatory());
				// The NOT NULL constraint was unnamed, so this is the name the database generated
				// for it.
				assertEquals("SYS_NN_EMP_2", name.getNotNullConstraintName());
				Column salary = emp.getElementByName("SALARY");
				// the stand-in gives H2's text of the condition: "SALARY" > CAST(0 AS NUMERIC(1))
				assertTrue(salary.getCheckConstraintValue().startsWith("\"SALARY\" > "), salary.getCheckConstraintValue());
				// A column with no check gets an empty string, not null.
				assertEquals("", emp.getElementByName("START_D").getCheckConstraintValue());
				// Only the two-column check reaches the table's list. The primary key, the NOT
				// NULL constraint and SALARY's check do not.
				assertEquals(1, emp.getCheckConstraints().size());
				assertEquals("EMP_DATES_CK", emp.getCheckConstraints().get(0).getName());
				assertEquals("\"START_D\" < \"END_D\"", emp.getCheckConstraints().get(0).getRule());
			}
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	@Test
	void notNullKeepsJsonColumn(@TempDir Path folder) throws Exception {
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			try (Connection conn = DriverManager.getConnection(URL, "HR", "p"); Statement hr = conn.createStatement()) {
				// the IS JSON check comes first by name, the NOT NULL one (SYS_NN_...) after it
				hr.execute("create table docs (id number(6) primary key,"
						+ " doc varchar2(400) not null constraint docs_json_ck check (doc is json))");

				Design design = new Design("HR design");
				DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
				List<DBObject> schemas = handler.getSchemas(conn);
				schemas.removeIf(s -> !"HR".equals(s.getName()));
				schemas.get(0).setSelected(true);
				handler.generateDesign(conn, handler.getDBObjects(conn, schemas, "TABLE"), new ImportLogger());

				// Since the JSON check is read first, the later NOT NULL constraint must leave the
				// JSON flag set. The two asserts check that both survive.
				Table docs = design.getRelationalDesign().getTableSet().getBySchemaAndName("HR", "DOCS");
				Column doc = (Column) docs.getElementByName("DOC");
				assertTrue(doc.isMandatory());
				assertTrue(doc.isJsonColumn());
			}
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}
}
