/*
 * getConnection picks the driver class, finds its loader through DatabaseProvider, and creates the
 * driver by reflection. It then connects with the URL from getConnectionURL and the properties
 * from getJDBCProperties, all derived from the same props. shouldEncrypt and shouldSave decide
 * which properties a reference keeps.
 */
package oracle.dbtools.connections.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.connections.ConnectionConstants;

/**
 * The thin-driver connections of the database: by {@code customUrl}, else by {@code hostname},
 * {@code port} and {@code serviceName} (or {@code sid}); signed in as {@code user} with
 * {@code password}, in the {@code role} given (SYSDBA, ...). The password is a secret, kept in a
 * reference only when {@code SavePassword} is true.
 */
public class DefaultConnectionCreator implements ConnectionCreator, ConnectionConstants {

    private static final String DEFAULT_DRIVER = "oracle.jdbc.OracleDriver"; //$NON-NLS-1$

    @Override
    public boolean shouldEncrypt(String name) {
        // Case-insensitive, so "Password" and "PASSWORD" both count as the secret.
        return PASSWORD_CLASS_REFTYPE.equalsIgnoreCase(name);
    }

    @Override
    public boolean shouldSave(String name, DatabaseProvider provider) {
        // Non-secret names such as "user" are always saved; "password" is saved only when the
        // provider's SavePassword is "true" in any case.
        return !shouldEncrypt(name) || "true".equalsIgnoreCase(provider.getProperty(DatabaseProvider.SAVE_PASSWORD_CLASS_REFTYPE)); //$NON-NLS-1$
    }

    @Override
    public boolean shouldPromptForPassword(Properties props) {
        String password = props.getProperty(PASSWORD_CLASS_REFTYPE);
        // An empty password counts as missing.
        return password == null || password.isEmpty();
    }

    @Override
    public Connection getConnection(Properties props) throws SQLException {
        String driverClass = getDriverClassName(props);
        ClassLoader loader = DatabaseProvider.getClassLoader(driverClass, getClass().getClassLoader());
        // A null loader is reported as the missing-driver error before any reflection.
        if (loader == null) {
            throw new SQLException(DBAdapterBundle.format("ERROR_NO_DRIVER", driverClass));
        }
        try {
            // Needs a public no-argument constructor; a class that is not a Driver fails the cast
            // and gets the same message. Per JDBC, connect returns null when the driver does not
            // accept the URL.
            Driver driver = (Driver) Class.forName(driverClass, true, loader).getDeclaredConstructor().newInstance();
            return driver.connect(getConnectionURL(props), getJDBCProperties(props));
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new SQLException(DBAdapterBundle.format("ERROR_NO_DRIVER", driverClass), e);
        }
    }

    @Override
    public String getConnectionURL(Properties props) {
        String custom = props.getProperty(DatabaseProvider.CUSTOM_URL_CLASS_REFTYPE);
        // An empty customUrl is ignored, as if absent.
        if (custom != null && !custom.isEmpty()) {
            return custom;
        }
        String host = props.getProperty(HOSTNAME_CLASS_REFTYPE, "localhost"); //$NON-NLS-1$
        String port = props.getProperty(PORT_CLASS_REFTYPE, "1521"); //$NON-NLS-1$
        String service = props.getProperty(DatabaseProvider.SERVICENAME_CLASS_REFTYPE);
        // E.g. host "db", no port, service "orcl" gives "jdbc:oracle:thin:@//db:1521/orcl"; with
        // no service but sid "XE", it gives "jdbc:oracle:thin:@db:1521:XE".
        return service != null ? "jdbc:oracle:thin:@//" + host + ":" + port + "/" + service //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                : "jdbc:oracle:thin:@" + host + ":" + port + ":" + props.getProperty(DatabaseProvider.SID_CLASS_REFTYPE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    public Properties getJDBCProperties(Properties props) {
        Properties jdbc = new Properties();
        copy(props, USER_CLASS_REFTYPE, jdbc, "user"); //$NON-NLS-1$
        copy(props, PASSWORD_CLASS_REFTYPE, jdbc, "password"); //$NON-NLS-1$
        // The role is passed as internal_logon, the driver's property for logging on as SYSDBA and
        // the like.
        copy(props, DatabaseProvider.ROLE_CLASS_REFTYPE, jdbc, "internal_logon"); //$NON-NLS-1$
        return jdbc;
    }

    private static void copy(Properties from, String name, Properties to, String as) {
        String value = from.getProperty(name);
        // Null or empty values are left out, so the driver sees no blank user or password.
        if (value != null && !value.isEmpty()) {
            to.setProperty(as, value);
        }
    }

    @Override
    public String getDriverClassName(Properties props) {
        // Falls back to the default driver when the props name none.
        return props.getProperty(DatabaseProvider.DRIVER_CLASS_REFTYPE, DEFAULT_DRIVER);
    }
}
