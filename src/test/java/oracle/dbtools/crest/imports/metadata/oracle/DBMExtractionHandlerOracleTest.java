/*
 * Tests that DBMExtractionHandlerOracle turns a live schema into a design. Each test signs in as a
 * freshly made HR user, creates objects with SQL and runs the handler on that connection. The
 * first test takes the full path: getSchemas, then getDBObjects for the selected schema, then
 * generateDesign over those objects. The other two tests skip the listing steps. One hands
 * generateDesign a DIMENSION object directly, and the other calls the table handler's initColumns
 * alone. A per-test temporary folder is set as the driver's folder property beforehand and the
 * earlier value is put back afterwards.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.oracle.HierarchyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.jdbc.OracleDriver;

/**
 * A schema's tables, views and foreign keys imported from the stand-in into a design: the schemas, the
 * objects of the selected schema, then the design made from those selected.
 */
class DBMExtractionHandlerOracleTest {

	/**
	 * Every connection in these tests, both SYS and HR, goes to this one URL.
	 */
	private static final String URL = "jdbc:oracle:thin:@localhost:1521/imp";

	@TempDir
	Path folder;

	/**
	 * Holds what System.setProperty returned, which is the property's previous value or null if it
	 * was unset, so restoreFolder can put back exactly that.
	 */
	private String before;

	@BeforeEach
	void useFolder() {
		before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
	}

	@AfterEach
	void restoreFolder() {
		// System.setProperty rejects a null value with a NullPointerException, so an unset
		// property has to be cleared instead.
		if (before == null) {
			System.clearProperty(OracleDriver.FOLDER_PROPERTY);
		} else {
			System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
		}
	}

	/** The user HR, made by SYS and signed in. */
	private static Connection hr() throws SQLException {
		// SYS creates both the user and its schema and is closed by the try block before HR signs
		// in. The caller owns the returned HR connection and must close it.
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'p'");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
		}
		return DriverManager.getConnection(URL, "HR", "p");
	}

	@Test
	void importsTablesViewsAndForeignKeys() throws Exception {
		// HR's own statement creates every object, so they all land in schema HR.
		try (Connection conn = hr(); Statement hr = conn.createStatement()) {
			hr.execute("create table dept (id number(4) primary key, name varchar2(30) not null)");
			hr.execute("create table emp (id integer primary key, name varchar2(40), salary number(8,2),"
					+ " dept_id number(4) constraint emp_dept_fk references dept(id) on delete cascade, bonus number, hired date)");
			hr.execute("create view emp_names as select id, name from emp where salary > 0");

			Design design = new Design("HR design");
			DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
			List<DBObject> schemas = handler.getSchemas(conn);
			DBObject hrSchema = null;
			for (DBObject schema : schemas) {
				if ("HR".equals(schema.getName())) {
					hrSchema = schema;
				}
			}
			// getSchemas hands back the schema unselected, so the test selects it before passing
			// it to getDBObjects.
			assertFalse(hrSchema.isSelected());
			hrSchema.setSelected(true);

			List<DBObject> objects = handler.getDBObjects(conn, List.of(hrSchema));
			// the objects of the schema (the database's users are listed too, with no schema)
			objects.removeIf(object -> !"HR".equals(object.getSchema()));
			List<String> names = new ArrayList<String>();
			for (DBObject object : objects) {
				names.add(object.getSchema() + "." + object.getName() + " " + object.getType());
			}
			// The test sorts the names so that the check does not depend on the order getDBObjects
			// returns.
			assertEquals(List.of("HR.DEPT TABLE", "HR.EMP TABLE", "HR.EMP_NAMES VIEW"), names.stream().sorted().toList());

			ImportLogger log = new ImportLogger();
			handler.generateDesign(conn, new ArrayList<DBObject>(objects), log);
			// Three is the number of objects passed in: DEPT, EMP and EMP_NAMES.
			assertEquals(3, log.getImportedStatements());

			Table emp = design.getRelationalDesign().getTableSet().getBySchemaAndName("HR", "EMP");
			Table dept = design.getRelationalDesign().getTableSet().getBySchemaAndName("HR", "DEPT");
			// The table made for EMP is also set on its DBObject, so the design and the object
			// list share one Table instance.
			assertSame(emp, objects.stream().filter(o -> o.getName().equals("EMP")).findFirst().get().getTable());
			// Columns keep the order of the CREATE TABLE statement.
			assertEquals(List.of("ID", "NAME", "SALARY", "DEPT_ID", "BONUS", "HIRED"),
					((List<?>) emp.getElementsCollection()).stream().map(c -> ((Column) c).getName()).toList());
			// Native types put a space before the parenthesis, and precision and scale are
			// separated by ", ", as in NUMBER (8, 2).
			assertEquals("VARCHAR2 (40)", emp.getElementByName("NAME").getNativeDataType());
			assertEquals("NUMBER (8, 2)", emp.getElementByName("SALARY").getNativeDataType());
			// a NUMBER without precision stays one
			assertEquals("NUMBER", emp.getElementByName("BONUS").getNativeDataType());
			// the maker's driver reports a DATE column as a TIMESTAMP
			assertEquals("DATE", emp.getElementByName("HIRED").getNativeDataType());
			// NOT NULL on DEPT.NAME becomes a mandatory column.
			assertTrue(dept.getElementByName("NAME").isMandatory());
			assertEquals("ID", emp.getPK().getElements()[0].getName());

			// EMP has a single foreign key, declared inline on DEPT_ID, so it sits at index 0.
			FKIndexAssociation fk = emp.getFKAssociations()[0];
			assertEquals("EMP_DEPT_FK", fk.getName());
			assertSame(dept, fk.getRemoteTable());
			// The foreign key points at DEPT's primary key index, the same instance the design
			// holds for DEPT.
			assertSame(dept.getPK(), fk.getRemoteIndex());
			// ON DELETE CASCADE comes back as the delete rule "CASCADE".
			assertEquals("CASCADE", fk.getDeleteRule());
			assertEquals("DEPT_ID", fk.getLocalFKIndex().getElements()[0].getName());

			// The view is looked up by name alone, so its schema is checked separately.
			TableView view = (TableView) design.getRelationalDesign().getTableViewSet().getByName("EMP_NAMES");
			assertEquals("HR", view.getSchema());
			assertEquals(List.of("ID", "NAME"), Arrays.stream(view.getElements()).map(ContainedObject::getName).toList());
			assertTrue(view.getUserDefined());
			String sql = view.getUserDefinedSQL();
			// The rebuilt SQL starts with a CREATE OR REPLACE header over the view name and
			// qualifies the base table with quoted schema and table names.
			assertTrue(sql.startsWith("CREATE OR REPLACE VIEW EMP_NAMES\nAS \nSELECT") && sql.contains("FROM \"HR\".\"EMP\""), sql);
		}
	}

	@Test
	void importsDimensionLevelsAndHierarchies() throws Exception {
		// Each table is named after a dictionary view the handler reads, and its rows describe
		// dimension TIMES_DIM. It has levels DAY, MONTH and YEAR, with MONTH_ID and YEAR_ID as the
		// join columns. The level key and attribute tables stay empty.
		try (Connection conn = hr(); Statement hr = conn.createStatement()) {
			// the stand-in has no dimension views: the schema's own tables take their place
			hr.execute("create table all_dim_levels (owner varchar2(30), dimension_name varchar2(30), level_name varchar2(30),"
					+ " detailobj_owner varchar2(30), detailobj_name varchar2(30))");
			hr.execute("insert into all_dim_levels values ('HR', 'TIMES_DIM', 'DAY', 'HR', 'DAYS'),"
					+ " ('HR', 'TIMES_DIM', 'MONTH', 'HR', 'MONTHS'), ('HR', 'TIMES_DIM', 'YEAR', 'HR', 'YEARS')");
			hr.execute("create table all_dim_level_key (owner varchar2(30), dimension_name varchar2(30), level_name varchar2(30),"
					+ " key_position number, column_name varchar2(30))");
			hr.execute("create table all_dim_attributes (owner varchar2(30), dimension_name varchar2(30), level_name varchar2(30),"
					+ " attribute_name varchar2(30), column_name varchar2(30))");
			hr.execute("create table all_dim_hierarchies (owner varchar2(30), dimension_name varchar2(30), hierarchy_name varchar2(30))");
			hr.execute("insert into all_dim_hierarchies values ('HR', 'TIMES_DIM', 'CAL')");
			hr.execute("create table all_dim_child_of (owner varchar2(30), dimension_name varchar2(30), hierarchy_name varchar2(30),"
					+ " position number, child_level_name varchar2(30), join_key_id number, parent_level_name varchar2(30))");
			// In hierarchy CAL, DAY is the child of MONTH at position 1 and MONTH is the child of
			// YEAR at position 2.
			hr.execute("insert into all_dim_child_of values ('HR', 'TIMES_DIM', 'CAL', 1, 'DAY', 1, 'MONTH'),"
					+ " ('HR', 'TIMES_DIM', 'CAL', 2, 'MONTH', 2, 'YEAR')");
			hr.execute("create table all_dim_join_key (owner varchar2(30), dimension_name varchar2(30), dim_key_id number,"
					+ " level_name varchar2(30), key_position number, hierarchy_name varchar2(30), child_join_column varchar2(30))");
			// Join keys 1 and 2 match the join_key_id values in all_dim_child_of.
			hr.execute("insert into all_dim_join_key values ('HR', 'TIMES_DIM', 1, 'MONTH', 1, 'CAL', 'MONTH_ID'),"
					+ " ('HR', 'TIMES_DIM', 2, 'YEAR', 1, 'CAL', 'YEAR_ID')");

			Design design = new Design("HR design");
			DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
			// The DIMENSION object is made by hand, so no schema listing runs before
			// generateDesign.
			handler.generateDesign(conn, new ArrayList<DBObject>(List.of(new DBObject(true, "TIMES_DIM", "DIMENSION", "HR"))),
					new ImportLogger());

			StorageDesignOracle sd = (StorageDesignOracle) design.getRelationalDesign().getStorageDesign();
			HierarchyOracle cal = (HierarchyOracle) sd.getHierarchySet().getByName("CAL");
			// The levels follow the child-to-parent chain: DAY, then MONTH, then YEAR.
			assertEquals(List.of("DAY", "MONTH", "YEAR"), cal.getLevelSet());
			// Each join reads "JOIN KEY <child_join_column> REFERENCES <level_name>", in the same
			// chain order.
			assertEquals(List.of("JOIN KEY MONTH_ID REFERENCES MONTH", "JOIN KEY YEAR_ID REFERENCES YEAR"), cal.getJoinSet());
		}
	}

	@Test
	void leavesHiddenColumnsOutOfA10gDesign() throws Exception {
		// Only initColumns runs here, on a table the test makes itself and attaches to the
		// DBObject.
		try (Connection conn = hr(); Statement hr = conn.createStatement()) {
			// the stand-in reports an invisible column as a hidden one
			hr.execute("create table emp (id number(6) primary key, name varchar2(40), sys_nc00003$ number invisible)");

			Design design = new Design("HR design");
			// Selecting the 10g site before the handler is built is what puts this design on the
			// 10g rules.
			design.getRelationalDesign().setSelectedRDBMSSite(new RDBMSSite("Oracle Database 10g", StorageDesignOraclev10g.RDBMS_TYPE, design));
			DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
			Table emp = design.getRelationalDesign().createTable();
			emp.setName("EMP");
			DBObject dbo = new DBObject(true, "EMP", "TABLE", "HR");
			dbo.setTable(emp);
			((MOHTableOracle) handler.getTableHandler()).initColumns(conn, List.of(dbo));

			// The invisible SYS_NC00003$ column is left out, and the declared columns keep their
			// order.
			assertEquals(List.of("ID", "NAME"),
					((List<?>) emp.getElementsCollection()).stream().map(c -> ((Column) c).getName()).toList());
		}
	}
}
