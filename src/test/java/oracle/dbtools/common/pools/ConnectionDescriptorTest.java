/*
 * Points the driver at a temporary folder through a system property, creates three users, and
 * describes a connection opened as each one. HR's descriptor is compared as a whole and its
 * capability flags are checked, then the public user's flags are checked. A user that has only
 * been granted SELECT on the pool configuration table is also treated as the public user. The
 * property is restored afterward so later tests see its earlier value.
 */
package oracle.dbtools.common.pools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.pools.ConnectionDescriptor.OracleConnectionType;
import oracle.jdbc.OracleDriver;

/**
 * Describes connections of the stand-in database: the session user, and whether it is the
 * program's public user (by name, or because it can read the pool configuration table).
 */
class ConnectionDescriptorTest {

	@Test
	void describesSessionUser(@TempDir Path folder) throws SQLException {
		// setProperty returns the earlier value, or null when there was none, which the finally
		// block uses to restore or clear the property.
		String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
		try {
			describeUsers();
		} finally {
			if (before == null) {
				System.clearProperty(OracleDriver.FOLDER_PROPERTY);
			} else {
				System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
			}
		}
	}

	private static void describeUsers() throws SQLException {
		try (Connection sys = connect("SYS"); Statement stmt = sys.createStatement()) {
			for (String user : new String[] { "HR", "ORDS_PUBLIC_USER", "GATEWAY" }) {
				// Each user gets password pw and a schema of its own so that connect can sign in
				// as it.
				stmt.execute("CREATE USER " + user + " PASSWORD 'pw'");
				stmt.execute("CREATE SCHEMA " + user + " AUTHORIZATION " + user);
			}
			// Only GATEWAY gets this grant, and with it GATEWAY counts as the public user although
			// its name differs.
			stmt.execute("GRANT SELECT ON ORDS_METADATA.POOL_CONFIG TO GATEWAY");
		}
		ConnectionDescriptor hr = describe("HR");
		// HR is an ordinary user: a non-container connection whose session user is HR, with
		// metadata lookup but no schema resolution.
		assertEquals(new ConnectionDescriptor(ConnectionType.ORACLE, OracleConnectionType.NON_CONTAINER, "DESC", "HR"), hr);
		assertFalse(hr.isPublicUser());
		assertTrue(hr.supportsMetadataLookup());
		assertFalse(hr.supportsSchemaResolution());

		ConnectionDescriptor publicUser = describe("ORDS_PUBLIC_USER");
		assertTrue(publicUser.isPublicUser());
		assertTrue(publicUser.supportsSchemaProxy());
		assertTrue(publicUser.supportsSchemaResolution());
		assertFalse(publicUser.supportsContainerSwitch());

		assertTrue(describe("GATEWAY").isPublicUser());
	}

	private static ConnectionDescriptor describe(String user) throws SQLException {
		try (Connection conn = connect(user)) {
			// The descriptor is read while the connection is open; the try block closes it
			// afterward.
			return ConnectionDescriptor.descriptor(conn, null);
		}
	}

	private static Connection connect(String user) throws SQLException {
		// The URL carries user and password, so no Properties are passed; every user here, SYS
		// included, signs in with pw.
		return new OracleDriver().connect("jdbc:oracle:thin:" + user + "/pw@localhost:1521/desc", null);
	}
}
