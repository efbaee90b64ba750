package oracle.dataingest.databaseutil;

import java.sql.SQLException;
import java.sql.Statement;

import oracle.dataingest.model.ADPDIRunTimeException;
import oracle.jdbc.OracleConnection;

/**
 * The SQL of a data copy, run on the target's connection.
 */
public class DataCopyDBUtils {

    /**
     * @return the name in double quotes, as it goes into SQL text; a name already quoted is
     *         returned as it is
     * @throws ADPDIRunTimeException for a name that cannot be quoted (it holds a double quote)
     */
    public static String enquoteName(OracleConnection conn, String name) {
        try (Statement stmt = conn.createStatement()) {
            return stmt.enquoteIdentifier(name, true);
        } catch (SQLException e) {
            throw new ADPDIRunTimeException("Data Ingest: invalid name " + name, e, true);
        }
    }
}
