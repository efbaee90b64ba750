/*
 * Imports HR's tables, index, view, checks, comment, sequence and grants into a design, then
 * writes DDL in a fixed order: each table proxy, each view proxy, a public synonym made by hand,
 * each table's constraints, and last each foreign key proxy. The text is checked with every
 * whitespace run collapsed to one space. The raw script is then split on semicolons and run on a
 * second, fresh database, to show the statements execute in the order they were written.
 */
package oracle.dbtools.crest.exports.ddl.oracle;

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
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SynonymOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.jdbc.OracleDriver;

/**
 * The DDL of a design's tables, indexes, views and synonyms, from a design imported from the
 * stand-in: the objects first, then the tables' keys, then the foreign keys; the script runs back on
 * the stand-in.
 */
class OracleDDLGeneratorTest {

	private static final String URL = "jdbc:oracle:thin:@localhost:1521/ddlgen";

	@Test
	void writesTablesIndexesViewsAndSynonyms(@TempDir Path folder) throws Exception {
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		// HR is created with ADMIN, and the two roles exist so the grants can be imported and
		// later replayed.
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'p' ADMIN");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			stmt.execute("CREATE ROLE HR_READER");
			stmt.execute("CREATE ROLE HR_CLERK");
			try (Connection conn = DriverManager.getConnection(URL, "HR", "p"); Statement hr = conn.createStatement()) {
				hr.execute("create table dept (id number(4) primary key, name varchar2(30) not null)");
				hr.execute("create table emp (id integer primary key, name varchar2(40), salary number(8,2) default 0,"
						+ " dept_id number(4) constraint emp_dept_fk references dept(id) on delete cascade)");
				hr.execute("create index emp_name_idx on emp (name desc, salary)");
				hr.execute("create view emp_names as select id, name from emp");
				hr.execute("alter table emp add (bonus number(8,2) constraint emp_bonus_ck check (bonus >= 0),"
						+ " constraint emp_pay_ck check (bonus < salary))");
				hr.execute("comment on table emp is 'Employees'");
				hr.execute("create sequence emp_seq");
				hr.execute("grant select on emp to hr_reader");
				hr.execute("grant select, update on emp to hr_clerk");
				hr.execute("grant select on emp_names to hr_reader");

				Design design = new Design("HR design");
				DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
				List<DBObject> schemas = new ArrayList<DBObject>();
				for (Object object : handler.getSchemas(conn)) {
					DBObject schema = (DBObject) object;
					if ("HR".equals(schema.getName())) {
						schema.setSelected(true);
						schemas.add(schema);
					}
				}
				List<DBObject> objects = handler.getDBObjects(conn, schemas);
				// An object is kept if it is in schema HR or its name starts with HR_, as the two
				// roles' names do. Every other object is dropped.
				objects.removeIf(object -> !"HR".equals(object.getSchema()) && !object.getName().startsWith("HR_"));
				for (DBObject object : objects) {
					object.setSelected(true);
				}
				handler.generateDesign(conn, objects, new ImportLogger());

				OracleDDLGenerator generator = new OracleDDLGenerator();
				StorageDesign storage = design.getRelationalDesign().getStorageDesign();
				StringBuffer ddl = new StringBuffer();
				// Tables are written before views, since the replay runs statements in buffer
				// order and EMP_NAMES selects from EMP.
				for (Object proxy : storage.getTableProxySet().toArray()) {
					generator.appendDDLFor(ddl, proxy);
				}
				for (Object proxy : storage.getTableViewProxySet().toArray()) {
					generator.appendDDLFor(ddl, proxy);
				}
				SynonymOracle staff = (SynonymOracle) ((StorageDesignOracle) storage).getSynonymSet().createElement(null);
				staff.setName("STAFF");
				staff.setPublic("YES");
				staff.setObjectUserName("HR");
				staff.setObject("EMP");
				generator.appendDDLFor(ddl, staff);
				// Keys are added after all tables are created, and foreign keys come last, after
				// DEPT's primary key exists. Otherwise the replay would fail at REFERENCES
				// HR.DEPT.
				for (Object proxy : storage.getTableProxySet().toArray()) {
					generator.appendConstraintsFor(ddl, proxy);
				}
				for (Object fk : ((StorageDesignOracle) storage).getFKProxySet().toArray()) {
					generator.appendDDLFor(ddl, fk);
				}
				// Newlines are collapsed too, so the expected strings use single spaces
				// throughout.
				String text = ddl.toString().trim().replaceAll("\\s+", " ");
				assertTrue(text.contains("CREATE TABLE HR.DEPT ( ID NUMBER (4) NOT NULL , NAME VARCHAR2 (30) NOT NULL ) ;"), text);
				assertTrue(text.contains("CREATE TABLE HR.EMP ( ID INTEGER NOT NULL , NAME VARCHAR2 (40) ,"
						+ " SALARY NUMBER (8, 2) DEFAULT 0 , DEPT_ID NUMBER (4) , BONUS NUMBER (8, 2) ) ;"), text);
				assertTrue(text.contains("COMMENT ON TABLE HR.EMP IS 'Employees' ;"), text);
				assertTrue(text.contains("GRANT SELECT ON HR.EMP_NAMES TO HR_READER ;"), text);
				// the check on two columns once, after the table
				assertEquals(1, text.split("ADD CONSTRAINT EMP_PAY_CK").length - 1, text);
				assertTrue(text.contains("CREATE INDEX HR.EMP_NAME_IDX ON HR.EMP ( NAME DESC , SALARY ) ;"), text);
				assertTrue(text.contains("CREATE OR REPLACE VIEW HR.EMP_NAMES AS SELECT \"ID\", \"NAME\" FROM \"HR\".\"EMP\" ;"), text);
				assertTrue(text.contains("CREATE PUBLIC SYNONYM STAFF FOR HR.EMP ;"), text);
				// The primary key was declared without a name, so any word is accepted as its
				// constraint name.
				assertTrue(text.matches(".*ALTER TABLE HR.EMP ADD CONSTRAINT \\w+ PRIMARY KEY \\( ID \\) ;.*"), text);
				// endsWith shows the foreign key statement is the last thing written.
				assertTrue(text.endsWith("ALTER TABLE HR.EMP ADD CONSTRAINT EMP_DEPT_FK FOREIGN KEY ( DEPT_ID ) REFERENCES HR.DEPT ( ID )"
						+ " ON DELETE CASCADE ;"), text);
				// one index only: the foreign key's columns get none, the primary key's is its constraint
				assertEquals(1, text.split("CREATE INDEX").length - 1, text);
				// the script runs on an empty schema (the stand-in has no public synonyms)
				try (Connection sys2 = DriverManager.getConnection(URL + "2", "SYS", "sys"); Statement run = sys2.createStatement()) {
					run.execute("CREATE USER HR PASSWORD 'p' ADMIN");
					run.execute("CREATE SCHEMA HR AUTHORIZATION HR");
					run.execute("CREATE ROLE HR_READER");
					run.execute("CREATE ROLE HR_CLERK");
					// Each piece lacks its ';'. Blank pieces, such as the one after the final ';',
					// are skipped, and so are synonym statements.
					for (String statement : ddl.toString().split(";")) {
						if (!statement.isBlank() && !statement.contains("SYNONYM")) {
							run.execute(statement);
						}
					}
				}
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
