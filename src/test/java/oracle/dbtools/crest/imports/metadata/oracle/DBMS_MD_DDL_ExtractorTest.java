/*
 * Sets up HR with two related tables, a view, an index, a comment and a sequence, then asks
 * DBMS_MD_DDL_Extractor for DDL three ways: the whole schema, chosen tables and views, and a
 * single object. The schema output is checked by each statement's position. The other calls check
 * names with and without the schema prefix, the result for a missing object, and formatSQL's
 * layout.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.jdbc.OracleDriver;

/**
 * DDL of a schema's objects from the stand-in's DDL package, ordered by what they depend on.
 */
class DBMS_MD_DDL_ExtractorTest {

	private static final String URL = "jdbc:oracle:thin:@localhost:1521/mdddl";

	@Test
	void extractsSchemaTablesViewsAndSingleObjects(@TempDir Path folder) throws Exception {
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			try (Connection conn = DriverManager.getConnection(URL, "HR", "p"); Statement hr = conn.createStatement()) {
				// the view and the referencing table are made first, so only the dependencies order them
				hr.execute("create table zdept (id number(4) primary key, name varchar2(30))");
				hr.execute("create table emp (id number(6) primary key, name varchar2(40), dept number(4) references zdept(id))");
				hr.execute("create view a_emp_v as select e.name, d.name dname from emp e join zdept d on d.id = e.dept");
				hr.execute("create index emp_name on emp(name)");
				hr.execute("comment on table emp is 'Employees'");
				hr.execute("create sequence emp_seq");

				Map<String, Object> options = new HashMap<>();
				// showschema decides whether names carry the "HR". prefix, as the quoted names in
				// the checks below show.
				options.put("mvnnconst", true);
				options.put("all_dependent", false);
				options.put("showschema", true);
				DBMS_MD_DDL_Extractor extractor = new DBMS_MD_DDL_Extractor();
				String ddl = extractor.getSchemaDDL(conn, List.of("HR"), options, null);
				int seq = ddl.indexOf("CREATE SEQUENCE \"HR\".\"EMP_SEQ\"");
				int dept = ddl.indexOf("CREATE TABLE \"HR\".\"ZDEPT\"");
				int emp = ddl.indexOf("CREATE TABLE \"HR\".\"EMP\"");
				int index = ddl.indexOf("CREATE INDEX \"HR\".\"EMP_NAME\" ON \"HR\".\"EMP\"");
				int comment = ddl.indexOf("COMMENT ON TABLE \"HR\".\"EMP\" IS 'Employees'");
				int view = ddl.indexOf("VIEW \"HR\".\"A_EMP_V\"");
				// indexOf gives -1 for missing text, so requiring each position to exceed an
				// earlier one also requires each statement to be present. ZDEPT must precede EMP,
				// which references it, and the index, comment and view must follow EMP.
				assertTrue(seq >= 0 && dept > seq && emp > dept && index > emp && comment > emp && view > emp, ddl);
				assertFalse(ddl.contains("-- Error"), ddl);

				Map<String, Object> noSchema = new HashMap<>(options);
				noSchema.put("showschema", false);
				// The lower-case "hr.a_emp_v" still finds the view, and EMP's index comes along
				// with the table.
				String selected = extractor.getDDL(conn, null, List.of("HR.EMP"), List.of("hr.a_emp_v"), noSchema);
				assertTrue(selected.contains("CREATE TABLE \"EMP\""), selected);
				assertTrue(selected.contains("CREATE INDEX \"EMP_NAME\" ON \"EMP\""), selected);
				assertTrue(selected.contains("VIEW \"A_EMP_V\""), selected);
				// Checks that ZDEPT, which EMP and the view refer to, is not added as an object of
				// its own.
				assertFalse(selected.contains("ZDEPT\"\n"), selected);

				String single = extractor.getDDLforSingleObject(conn, "TABLE", "HR", "ZDEPT", options);
				assertTrue(single.startsWith("CREATE TABLE \"HR\".\"ZDEPT\""), single);
				// A missing object yields the literal "--ERROR ", with a trailing space, rather
				// than an exception.
				assertEquals("--ERROR ", extractor.getDDLforSingleObject(conn, "TABLE", "HR", "NOSUCH", options));
				// without the schema, the table's comment is keyed as the table is
				single = new DBMS_MD_DDL_Extractor().getDDLforSingleObject(conn, "TABLE", "HR", "EMP", noSchema);
				// Without the schema, the comment names the table as "EMP", the same way the
				// CREATE TABLE does.
				assertTrue(single.startsWith("CREATE TABLE \"EMP\"") && single.contains("COMMENT ON TABLE \"EMP\" IS 'Employees'"), single);

				String formatted = DBMS_MD_DDL_Extractor.formatSQL("select a,b from t where a=1");
				// Keywords come out in upper case and FROM starts a new line, while the identifier
				// t stays lower case.
				assertTrue(formatted.startsWith("SELECT") && formatted.contains("\nFROM t"), formatted);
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
