package oracle.dbtools.connections.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Makes the connections of one kind (subtype) of {@link DatabaseProvider} from its properties.
 */
public interface ConnectionCreator {

    /** @return whether the property is a secret (kept as characters, protected in a reference) */
    boolean shouldEncrypt(String name);

    /** @return whether the property goes into the provider's reference */
    boolean shouldSave(String name, DatabaseProvider provider);

    /**
     * This is checked before getConnection. True makes the provider take the connection from a
     * password prompter when one exists.
     */
    boolean shouldPromptForPassword(Properties props);

    /**
     * The props hold secrets as plain strings.
     */
    Connection getConnection(Properties props) throws SQLException;

    String getConnectionURL(Properties props) throws SQLException;

    Properties getJDBCProperties(Properties props) throws SQLException;

    String getDriverClassName(Properties props) throws SQLException;
}
