/*
 * Runs DbmsCloudAPI against a database whose files live in a temporary folder, creating user and
 * schema HR as SYS and then working as HR. One API object takes a credential through its whole
 * life: create it, check it exists, put an object, disable it so a put fails, enable it again,
 * delete the object, drop the credential and check that a second drop fails. startService runs
 * first with the HR connection the later calls work on.
 */
package oracle.dbtools.raptor.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.jdbc.OracleDriver;

/** Credentials and objects of the cloud service's DBMS_CLOUD, on the stand-in's package. */
class DbmsCloudAPITest {

    @TempDir
    Path folder;

    @Test
    void credentialsAndObjectsThroughTheCloudPackage() throws Exception {
        // The driver keeps its database files under the folder this property names; finally
        // restores the old value or clears it.
        String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
        String url = "jdbc:oracle:thin:@localhost:1521/clouddb";
        try {
            try (Connection sys = DriverManager.getConnection(url, "SYS", "sys"); Statement stmt = sys.createStatement()) {
                stmt.execute("CREATE USER HR PASSWORD 'hr'");
                stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
            }
            try (Connection conn = DriverManager.getConnection(url, "HR", "hr")) {
                DbmsCloudAPI api = new DbmsCloudAPI();
                assertEquals(ExitCode.EXIT_SUCCESS, api.startService("hr", conn));
                String object = "https://objectstorage.example/n/ns/b/bucket/o/emp.csv";

                api.createCredential("obj_store", "scott", "token");
                assertTrue(api.existsCredential("obj_store"));
                // Uploads a one-line CSV body with the credential while it is enabled.
                api.putObject("obj_store", object, new ByteArrayInputStream("1,King\n".getBytes()));

                api.disableCredential("obj_store");
                // With the credential disabled the put fails with a SQLException naming it in
                // capitals, and the API's exit code becomes a warning.
                SQLException e = assertThrows(SQLException.class,
                        () -> api.putObject("obj_store", object, new ByteArrayInputStream(new byte[0])));
                assertTrue(e.getMessage().contains("OBJ_STORE is disabled"), e.getMessage());
                assertEquals(ExitCode.EXIT_WARNING, api.getExitCode());

                // The credential is enabled again before the object is deleted.
                api.enableCredential("obj_store");
                api.deleteObject("obj_store", object);
                api.dropCredential("obj_store");
                assertFalse(api.existsCredential("obj_store"));
                // Dropping a credential that no longer exists fails instead of doing nothing.
                e = assertThrows(SQLException.class, () -> api.dropCredential("obj_store"));
                assertTrue(e.getMessage().contains("OBJ_STORE does not exist"), e.getMessage());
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
