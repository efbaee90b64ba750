/*
 * Each test imports HR's schema through DBMExtractionHandlerOracle twice: once after a create
 * statement and once after the given changes. It compares the later design, wanted, with the
 * earlier one, existing, through CompareModelToModel, and CompareDDLGenerator turns the result
 * into DDL. alterDDL does the setup, the two imports and the restoring of the driver folder
 * property. importHR selects what is imported. The expected DDL is matched after all whitespace is
 * collapsed to single spaces.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.DBMExtractionHandlerOracle;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.CompareModelToModel;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.jdbc.OracleDriver;

/**
 * Compare to ALTER DDL: a schema imported from the stand-in before and after it changed gives the
 * DDL that takes the old design to the new one.
 */
class CompareDDLGeneratorTest {

	/**
	 * This URL is used for the SYS setup session and for HR's session, which does the changes and
	 * the imports.
	 */
	private static final String URL = "jdbc:oracle:thin:@localhost:1521/cmpddl";

	@Test
	void changedColumnGivesAlterTable(@TempDir Path folder) throws Exception {
		// Widening NAME from 40 to 80 gives one MODIFY and nothing else.
		assertEquals("ALTER TABLE HR.EMP MODIFY ( NAME VARCHAR2 (80) ) ;",
				alterDDL(folder, "create table emp (id integer primary key, name varchar2(40))",
						"alter table emp modify name varchar2(80)"));
	}

	@Test
	void newColumnIsAddedAndPrimaryKeyRenamed(@TempDir Path folder) throws Exception {
		// the primary keys are paired whatever their names: renamed, not added a second time
		assertEquals("ALTER TABLE HR.EMP ADD ( EMAIL VARCHAR2 (60) ) ; ALTER TABLE HR.EMP RENAME CONSTRAINT EMP_KEY TO EMP_PK ;",
				alterDDL(folder, "create table emp (id integer constraint emp_key primary key, name varchar2(40))",
						"alter table emp add email varchar2(60)", "alter table emp rename constraint emp_key to emp_pk"));
	}

	@Test
	void newTableIsCreatedWithItsGrants(@TempDir Path folder) throws Exception {
		String ddl = alterDDL(folder, "create table emp (id integer primary key)",
				"create table dept (id number(4) primary key)", "grant select on dept to hr_reader");
		// Only the start of the DDL and the grant are pinned; the whole text is the failure
		// message.
		assertTrue(ddl.startsWith("CREATE TABLE HR.DEPT ") && ddl.contains("GRANT SELECT ON HR.DEPT TO HR_READER ;"), ddl);
	}

	/** The compare DDL from HR as the table creates it to HR after the changes, blanks collapsed. */
	private static String alterDDL(Path folder, String create, String... changes) throws Exception {
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			// an administrator, whose grants the stand-in shows
			stmt.execute("CREATE USER HR PASSWORD 'p' ADMIN");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			// SYS creates the role so that the later grant on DEPT can name it.
			stmt.execute("CREATE ROLE HR_READER");
			try (Connection conn = DriverManager.getConnection(URL, "HR", "p"); Statement hr = conn.createStatement()) {
				hr.execute(create);
				// The existing design is imported before any change runs, so the two imports
				// differ by exactly the changes.
				Design existing = importHR(conn);
				for (String change : changes) {
					hr.execute(change);
				}
				Design wanted = importHR(conn);
				// The order of the two designs sets the direction: the DDL takes existing to
				// wanted.
				String ddl = new CompareDDLGenerator().generate(
						new CompareModelToModel(wanted.getRelationalDesign(), existing.getRelationalDesign()).compare());
				// Collapsing all whitespace makes the expected strings independent of the
				// generator's line breaks and indentation.
				return ddl.replaceAll("\\s+", " ").trim();
			}
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	/**
	 * A fresh Design on each call means the two imports share no model objects.
	 */
	private static Design importHR(Connection conn) throws Exception {
		Design design = new Design("HR design");
		DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
		List<DBObject> schemas = new ArrayList<DBObject>();
		// getSchemas is read as plain Objects here, so each one is cast to DBObject.
		for (Object object : handler.getSchemas(conn)) {
			DBObject schema = (DBObject) object;
			if ("HR".equals(schema.getName())) {
				schema.setSelected(true);
				schemas.add(schema);
			}
		}
		// Objects of every type come back. The filter keeps those in schema HR, plus the object
		// named HR_READER, so the role the grant names is imported too.
		List<DBObject> objects = handler.getDBObjects(conn, schemas);
		objects.removeIf(object -> !"HR".equals(object.getSchema()) && !"HR_READER".equals(object.getName()));
		// Every kept object is marked selected before generateDesign runs.
		for (DBObject object : objects) {
			object.setSelected(true);
		}
		handler.generateDesign(conn, objects, new ImportLogger());
		return design;
	}
}
