/*
 * Creates a user, a table and a view through the JDBC driver, with the driver's files in a
 * temporary folder. It then asks the code insight database for that user's tables and for one
 * table's columns, filtered by prefix and by type. The driver's folder property is swapped in and
 * restored in finally, either by putting back the former value or by clearing it.
 */
package oracle.dbtools.insight;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.parser.plsql.BasicSuggestedItem;
import oracle.jdbc.OracleDriver;

/** Code insight's tables, views and columns of a named connection, from the stand-in's dictionary. */
class BasicInsightableOracleDatabaseTest {

    @TempDir
    Path folder;

    /**
     * Collects each suggestion's text form, which the assertions expect as the kind followed by
     * the name.
     */
    private static List<String> names(Iterable<BasicSuggestedItem> items) {
        List<String> ret = new ArrayList<>();
        items.forEach(i -> ret.add(i.toString()));
        return ret;
    }

    @Test
    void suggestsTheSchemasTablesAndATablesColumns() throws Exception {
        // setProperty returns the former value, or null if none was set, and finally uses it to
        // choose between clearing and restoring.
        String before = System.setProperty(OracleDriver.FOLDER_PROPERTY, folder.toString());
        try {
            // SYS creates the HR user and its objects; later lookups then connect as HR itself.
            try (Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/insightdb", "SYS", "sys");
                    Statement stmt = sys.createStatement()) {
                stmt.execute("CREATE USER HR PASSWORD 'hr'");
                stmt.execute("CREATE SCHEMA HR AUTHORIZATION HR");
                stmt.execute("CREATE TABLE HR.EMPLOYEES (EMPLOYEE_ID NUMBER, LAST_NAME VARCHAR2(20), LAST_SEEN DATE)");
                stmt.execute("CREATE VIEW HR.EMP_NAMES AS SELECT LAST_NAME FROM HR.EMPLOYEES");
            }
            String connection = "jdbc:oracle:thin:HR/hr@localhost:1521/insightdb";

            BasicInsightableOracleDatabase tables = new BasicInsightableOracleDatabase(connection, true);
            tables.prepareUserTables();
            // Both the table and the view are listed, in this order.
            assertEquals(List.of("TABLE EMPLOYEES", "VIEW EMP_NAMES"), names(tables.fetch()));

            BasicInsightableOracleDatabase columns = new BasicInsightableOracleDatabase(connection, false);
            columns.setTableAliases(new HashMap<>());
            // The lower-case table name still matches the dictionary's upper-case name. Prefix
            // last matches LAST_NAME and LAST_SEEN, and excluding DATE drops LAST_SEEN, which
            // leaves one column.
            columns.prepareColumns("hr.employees", "last");
            columns.excludeColTypes(List.of("DATE"));
            assertEquals(List.of("COLUMN LAST_NAME"), names(columns.fetch()));
        } finally {
            if (before == null) {
                System.clearProperty(OracleDriver.FOLDER_PROPERTY);
            } else {
                System.setProperty(OracleDriver.FOLDER_PROPERTY, before);
            }
        }
    }
}
