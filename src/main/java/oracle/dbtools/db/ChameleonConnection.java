package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The connection that a tool's feature (code insight, for one) works on, found by its name
 * through {@link ConnectionResolver}.
 */
public final class ChameleonConnection {

    private ChameleonConnection() {
    }

    /**
     * Gives the shared connection of the name, the same one every other user of that name gets,
     * not a new one.
     */
    public static Connection getConnection(String name) throws SQLException {
        return ConnectionResolver.getConnection(name);
    }

    /** @return false: the connections are the program's own, never a test harness's */
    public static boolean isTestConnection() {
        return false;
    }
}
