package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the connection a tool names. A name is a JDBC URL (with the user and password in it, as
 * {@code jdbc:oracle:thin:user/password@host:port/service}); each name has one shared connection,
 * and a unique connection is a new one of its own.
 */
public final class ConnectionResolver {

    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    private ConnectionResolver() {
    }

    /** @return the shared connection of the name, opened again when it was closed */
    public static synchronized Connection getConnection(String name) throws SQLException {
        // Synchronized so two threads asking for one name do not both open a connection.
        Connection conn = CONNECTIONS.get(name);
        // A closed shared connection is replaced by a new one under the same name.
        if (conn == null || conn.isClosed()) {
            conn = getUniqueConnection(name);
            CONNECTIONS.put(name, conn);
        }
        return conn;
    }

    /** @return a new connection of the name, for the caller alone */
    public static Connection getUniqueConnection(String name) throws SQLException {
        // Never cached: the caller owns this connection and closes it.
        return DriverManager.getConnection(name);
    }
}
