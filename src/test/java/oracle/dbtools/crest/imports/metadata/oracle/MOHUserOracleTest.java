/*
 * Sets up, as SYS, an administrator user HR with its own schema, two roles where HR_CLERK holds
 * HR_READER, a system privilege, and table grants to both roles. It then imports, as HR, through
 * DBMExtractionHandlerOracle. The HR schema is selected, and the tables, roles and the HR user are
 * fetched for it and passed together to generateDesign. That call fills the storage design's user,
 * role and permission sets, which the assertions then read. The driver folder property points at
 * the temporary folder for the run and is put back in finally.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsOracle;
import oracle.dbtools.crest.model.design.storage.oracle.RoleOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.jdbc.OracleDriver;

/**
 * A schema's user, its roles and privileges, and the roles' privileges on a table imported from the
 * stand-in into a design's storage design. (The stand-in shows grants to its administrators only, so the schema's
 * user is one.)
 */
class MOHUserOracleTest {

	/**
	 * One URL serves both sessions: SYS for the setup and HR for the import.
	 */
	private static final String URL = "jdbc:oracle:thin:@localhost:1521/usr";

	@Test
	void importsUsersRolesAndPrivileges(@TempDir Path folder) throws Exception {
		// setProperty returns the earlier value, or null if there was none; it is kept so the
		// finally block can restore or clear it.
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try (Connection sys = DriverManager.getConnection(URL, "SYS", "sys"); Statement stmt = sys.createStatement()) {
			stmt.execute("CREATE USER HR PASSWORD 'p' ADMIN");
			stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
			stmt.execute("CREATE ROLE HR_READER");
			stmt.execute("CREATE ROLE HR_CLERK");
			// This builds the chain HR to HR_CLERK to HR_READER, which the assertions at the end
			// read back one level at a time.
			stmt.execute("GRANT HR_READER TO HR_CLERK");
			stmt.execute("GRANT HR_CLERK TO HR");
			stmt.execute("GRANT ALTER ANY SCHEMA TO HR");
			stmt.execute("CREATE TABLE HR.EMP (ID NUMBER(6) PRIMARY KEY, NAME VARCHAR2(40))");
			stmt.execute("GRANT SELECT ON HR.EMP TO HR_READER");
			stmt.execute("GRANT SELECT, UPDATE ON HR.EMP TO HR_CLERK");
			// This connection is opened inside the SYS block, so it closes before the SYS
			// statement and connection.
			try (Connection conn = DriverManager.getConnection(URL, "HR", "p")) {
				Design design = new Design("HR design");
				DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
				List<DBObject> schemas = handler.getSchemas(conn);
				// getSchemas lists every visible schema, so only HR is kept; get(0) then throws if
				// HR was not found.
				schemas.removeIf(s -> !"HR".equals(s.getName()));
				schemas.get(0).setSelected(true);

				List<DBObject> users = handler.getDBObjects(conn, schemas, "USER");
				// Only HR's user is imported, even if the query returns others.
				users.removeIf(u -> !"HR".equals(u.getName()));
				List<DBObject> roles = handler.getDBObjects(conn, schemas, "ROLE");
				// The names are sorted first, so the assertion does not depend on the order the
				// roles come back in.
				assertEquals(List.of("HR_CLERK", "HR_READER"), roles.stream().map(DBObject::getName).sorted().toList());
				// One new list gathers the tables, roles and user into the single selection that
				// generateDesign takes.
				List<DBObject> selected = new ArrayList<DBObject>(handler.getDBObjects(conn, schemas, "TABLE"));
				selected.addAll(roles);
				selected.addAll(users);

				ImportLogger log = new ImportLogger();
				handler.generateDesign(conn, selected, log);

				// The cast throws ClassCastException if the import did not build an Oracle storage
				// design.
				StorageDesignOracle sd = (StorageDesignOracle) design.getRelationalDesign().getStorageDesign();
				UserOracle hr = (UserOracle) sd.getUserSet().getByName("HR");
				// assertSame requires the user to point at the relational design's own schema
				// object, not an equal copy.
				assertSame(design.getRelationalDesign().getSchemaObjectSet().getByName("HR"), hr.getSchemaObject());
				RoleOracle reader = (RoleOracle) sd.getRoleSet().getByName("HR_READER");
				RoleOracle clerk = (RoleOracle) sd.getRoleSet().getByName("HR_CLERK");
				// getRoles is compared with one role's object ID, because HR is granted exactly
				// one role directly.
				assertEquals(clerk.getObjectID(), hr.getRoles());
				assertEquals(reader.getObjectID(), clerk.getRoles());
				assertEquals("ALTER ANY SCHEMA", hr.getPrivileges());

				Table emp = design.getRelationalDesign().getTableSet().getBySchemaAndName("HR", "EMP");
				List<String> grants = new ArrayList<String>();
				// The set's iterator is raw, so each element is cast to PermissionsOracle.
				for (Iterator<?> it = sd.getPermissionsSet().iterator(); it.hasNext();) {
					PermissionsOracle perm = (PermissionsOracle) it.next();
					assertSame(emp, perm.getTable().getTable());
					assertTrue(perm.getRole() == reader || perm.getRole() == clerk);
					grants.add(perm.getRole().getName() + ": " + perm.getPrivileges());
				}
				// Two grants are expected, one per role, with each role's privileges joined by a
				// comma and a space.
				assertEquals(List.of("HR_CLERK: SELECT, UPDATE", "HR_READER: SELECT"), grants.stream().sorted().toList());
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
