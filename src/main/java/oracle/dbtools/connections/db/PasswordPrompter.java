package oracle.dbtools.connections.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Asks the user for a provider's password when it is not kept (handed in by a program with a user
 * to ask).
 */
public interface PasswordPrompter {

    /** Keeps the provider's secrets for this session only. */
    void cache(DatabaseProvider provider);

    /**
     * Returns a Connection, so asking and connecting are one call; a failure comes back as
     * SQLException.
     */
    Connection promptForPassword(DatabaseProvider provider) throws SQLException;

    void disconnect(DatabaseProvider provider);
}
