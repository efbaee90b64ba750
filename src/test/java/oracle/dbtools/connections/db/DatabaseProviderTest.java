/*
 * Checks a database connection provider against a live database, with the driver's folder system
 * property pointed at a JUnit temporary directory for the length of the test. SYS first creates
 * the HR user, a connection creator is registered for the "oracle" subtype, and a provider built
 * from string properties is checked for the URL it derives and for a working login. The provider's
 * reference is then copied into a sorted map to see which properties it carries. Last, the test
 * checks that clearing the password makes the provider ask for credentials, and checks the error
 * given for a subtype with no creator.
 */
package oracle.dbtools.connections.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.connections.ConnectionReference;
import oracle.dbtools.connections.ReferencePair;
import oracle.jdbc.OracleDriver;

/** A data source of the database by host, port and service, and the reference that keeps it. */
class DatabaseProviderTest {

    @TempDir
    Path folder;

    @Test
    void connectsByItsPropertiesAndKeepsNoPasswordInItsReference() throws Exception {
        // setProperty returns the previous value, or null if there was none, and the finally block
        // uses it to restore or clear the property.
        String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
        try {
            try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/providerdb", "SYS", "sys");
                    Statement stmt = sys.createStatement()) {
                // HR must exist before the provider logs in as HR, or getConnection below would
                // fail.
                stmt.execute("CREATE USER HR PASSWORD 'hr'");
            }
            // the program that hosts the providers registers the creators of its kinds of connection
            DatabaseProvider.registerConnectionCreator("oracle", new DefaultConnectionCreator());
            DatabaseProvider provider = DatabaseProvider.builder("hr").property("subtype", "oracle").property("hostname", "localhost")
                    .property("port", "1521").property("serviceName", "providerdb").property("user", "HR")
                    .property("password", "hr").build();
            // The provider's URL has the "@//host:port/service" form, not the "@host:port/service"
            // form the SYS connection uses.
            assertEquals("jdbc:oracle:thin:@//localhost:1521/providerdb", provider.getConnectionURL());
            try (Connection conn = provider.getConnection();
                    ResultSet rs = conn.createStatement().executeQuery("select user from dual")) {
                rs.next();
                assertEquals("HR", rs.getString(1));
            }

            ConnectionReference ref = provider.getReference();
            // A TreeMap sorts by name, so toString gives the fixed order that the string
            // comparison below relies on.
            Map<String, Object> values = new TreeMap<>();
            for (ReferencePair<?> pair : ref.getValues()) {
                values.put(pair.getName(), pair.getValue());
            }
            assertEquals(DatabaseProvider.class.getName(), ref.getClassName());
            // The password given to the builder is absent from the reference, while the other five
            // properties all appear.
            assertEquals("{hostname=localhost, port=1521, serviceName=providerdb, subtype=oracle, user=HR}", values.toString());
            // without a password the provider asks for one
            provider.setProperty("password", null);
            assertTrue(provider.shouldPromptForCredentials());
            // a kind of connection with no creator
            SQLException none = assertThrows(SQLException.class,
                    () -> DatabaseProvider.builder("x").property("subtype", "nosuch").build().getConnection());
            assertEquals("No connection creator is registered for the subtype nosuch.", none.getMessage());
        } finally {
            if (before == null) {
                System.clearProperty(OracleDriver.FOLDER_PROPERTY);
            } else {
                System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
            }
        }
    }
}
