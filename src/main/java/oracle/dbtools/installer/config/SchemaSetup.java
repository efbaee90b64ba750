/*
 * Works out whether the ORDS schema needs an install or an upgrade, then runs it. schemaParams
 * first classifies the database: by default it logs in as ORDS_PUBLIC_USER and falls back to a
 * privileged login only when the database rejects those credentials; for bequeath connections it
 * uses the privileged login directly. Both paths share state only through the installParams map,
 * whose "installer" value later drives install. install then hands the install, upgrade, cdb and
 * migrate cases, or a password reset, to LegacyInstaller.
 */
package oracle.dbtools.installer.config;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.config.db.ConnectionFactory;
import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.installer.legacy.LegacyInstaller;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Install database objects.
 */
class SchemaSetup
{
    /**
     * Install database objects.
     *
     * @param war ORDS web application archive (WAR)
     * @param installParams Install parameter collection
     *
     * @throws Exception If the install fails
     */
    static void install(Path war, Map<String, String> installParams)
        throws Exception
    {

        // A null or empty map means there is nothing to act on, so the method returns and installs
        // nothing.
        if (NullOrEmpty.nullOrEmpty(installParams)) {
            return;
        }

        String installer = installParams.get("installer");
        boolean resetPasswords = Boolean.valueOf(installParams.get("reset.passwords"));

        // With no "installer" value nothing happens at all, not even the version log, and
        // reset.passwords is then ignored.
        if (!NullOrEmpty.nullOrEmpty(installer)) {
            // Because reset.passwords is tested inside the same condition, installer "skip" with
            // reset.passwords "true" still reaches LegacyInstaller; with reset.passwords unset it
            // does nothing.
            if (installer.equals("install") ||
                installer.equals("upgrade") ||
                installer.equals("cdb.install") ||
                installer.equals("cdb.upgrade") ||
                installer.equals("cdb.migrate") || resetPasswords) {
                LegacyInstaller.process(war, installParams);                            
            } else if (!installer.equals("skip")) {                              
                // Any other non-empty installer value only logs the product name and version.
                LOG.info(SetupMessages.format("SCHEMA_VERSION", installParams.get("product.name"), installParams.get("product.version")));
            }
        }
    }

    /**
     * Get database schema parameter values from the user
     *
     * @param installParams Install parameter collection
     */
    static void schemaParams(Console console, Map<String, String> installParams) 
        throws Exception
    {
        schemaParams(console, installParams, null);
    }

    /**
     * Get database schema parameter values using the database configuration
     *
     * @param installParams Install parameter collection
     * @param conf ORDS global configuration
     */
    static void schemaParams(Console console, Map<String, String> installParams, Configuration conf) 
        throws Exception
    {
            
        // Boolean.valueOf is false for null or any text but "true" (ignoring case), so the
        // public-user path is the default.
        if (Boolean.valueOf(installParams.get("bequeath.connect"))) {
            new SchemaSetup().getBeqSchemaParamValues(console, installParams);
        } else {
            // The returned process type is dropped here; callers read the outcome from
            // installParams.
            new SchemaSetup().getSchemaParamValues(console, installParams, conf);
        }
    }

    /**
     * Get database schema parameter values
     *
     * @param console Console instance
     * @param installParams Parameter collection
     * @param conf ORDS global configuration
     */
    private String getSchemaParamValues(Console console,
                                        Map<String, String> installParams,
                                        Configuration conf)
        throws Exception
    {
        // Clears any earlier decision so that the "installer" value left in the map comes from
        // this check alone.
        installParams.put("installer", null);

        String processType = null;
        boolean failedConn = false;

        String username = "ORDS_PUBLIC_USER";
        // A value from installParams may carry the '@'-prefixed encoded form, which getPassword
        // decodes before the login.
        String password = (conf != null) ? conf.getPassword("db.password") : installParams.get("user.public.password");
        String connPassword = null;

        boolean connectedAsPrivUser = false;

        try {
            String errConnMsg = null;

            /** Get Database connection string */
            String url = (conf != null) ? UserConnect.getDBUrl(conf) : UserConnect.getDBUrl(installParams);
            if (url == null) {
                throw new InstallerException("Cannot get the database url. The url is null.");                   
            }
            LOG.fine("Url is : " + url);

            ConnectionFactoryType connFactType = (conf != null) ? ConnectionFactoryType.connectionFactoryType(conf) : UserConnect.getConnectionFactoryType(installParams);
            Class<?> factoryType = connFactType.factoryType();
            Properties props = new Properties();

            try {
                
                connPassword = getPassword(password);

                /** Create connection factory for the schema */
                ConnectionFactory connFactory =
                    ConnectionFactory.builder().factoryType(factoryType).user(username, connPassword).url(url).properties(props).build();

                try (Connection ordsPublicUserConn = connFactory.getConnection()) {

                    installParams.put("db.url", url);
                    installParams.put("conn.factory.type", connFactType.moniker());
                    // db.url and conn.factory.type are recorded only when the ORDS_PUBLIC_USER
                    // login succeeds.
                    processType = CdbPdbSetup.getInstallOrUpgradeForPubUser(ordsPublicUserConn, installParams);
                }
            } catch (SQLException se) {
                errConnMsg = se.getMessage();

                int errCode = 0;

                // Walks the chain of SQLExceptions and stops at the first invalid-credentials
                // code. If none has it, errCode ends as the last exception's code, so a chain that
                // reports invalid credentials anywhere still counts as bad credentials.
                for (SQLException sqlEx = se; sqlEx != null; sqlEx = sqlEx.getNextException()) {
                    errCode = sqlEx.getErrorCode();
                    if (errCode == INVALID_USERNAME_PASSWORD) {
                        break;
                    }
                }

                // Any failure other than rejected credentials marks the install as "skip" and
                // aborts; only a bad password leads to the privileged fallback.
                if (errCode != INVALID_USERNAME_PASSWORD) {
                    String msg = SetupMessages.format("ERR_CONN_FAILED", username, url, errConnMsg);
                    LOG.warning(msg);

                    installParams.put("installer", "skip");
                    throw new InstallerException(se);
                }

                failedConn = true;
            }
            
             
            if (failedConn) {

                /** login as privileged user */
                try (Connection fallbackConn = UserConnect.privilegedUserConnect(console, installParams, conf, true)) {
                    if (fallbackConn != null) {
                        // A "skip" value set during the privileged login returns null without
                        // classifying the database.
                        if ("skip".equals(installParams.get("installer"))) {
                            return null;
                        }

                        connectedAsPrivUser = true;
                        
                        processType = CdbPdbSetup.getInstallOrUpgrade(fallbackConn, installParams);
                    } else {
                        // No privileged connection means no decision, and null is returned.
                        return null;
                    }
                }
                    
                // A rejected ORDS_PUBLIC_USER password only stops processing when the privileged
                // check finds an upgrade. In that case the user already exists and the given
                // password is wrong, so the original connection error is reported. For install
                // types the failed login does not stop processing.
                if (connectedAsPrivUser && ("upgrade".equals(processType) || "cdb.upgrade".equals(processType))) {
                    String msg = SetupMessages.format("ERR_INVALID_PUB_PASSWORD",
                                                 (errConnMsg != null) ? errConnMsg : "");
                    LOG.warning(msg);
                    throw new InstallerException(msg);
                }
            }

        } catch(Exception e) {
            // InstallerException passes through unchanged; any other exception is wrapped so
            // callers see one type.
            if (e instanceof InstallerException) {
                 throw e;                
            }
            throw new InstallerException(e);
        } finally {
            // Drops the reference to the decoded password on every exit path, including failures.
            connPassword = null;
        }

        LOG.fine("Processing type is " + processType);

        return processType;
    }

    /**
     * Get database schema parameter values
     *
     * @param console Console instance
     * @param installParams Parameter collection
     */
    private void getBeqSchemaParamValues(Console console, Map<String, String> installParams)
        throws InstallerException
    {

        String processType = null;

        // The bequeath path skips the public-user attempt and connects as a privileged user with
        // no global configuration.
        try (Connection conn = UserConnect.privilegedUserConnect(console, installParams, null, true)) {
             // A null connection or a "skip" decision leaves processType null, and only the log
             // line follows.
             if (conn != null && !"skip".equals(installParams.get("installer"))) {
                 processType = CdbPdbSetup.getInstallOrUpgrade(conn, installParams);                
             } 
        } catch(Exception e) {
            if (e instanceof InstallerException) {
                 throw (InstallerException)e;                
            }
            throw new InstallerException(e);
        } 
 
        LOG.fine("Processing type is " + processType);
    }
    
    /**
     * Decrypt entered password.
     *
     * @param value Encrypted password
     *
     * @return Password
     */
    private String getPassword(String value)
    {
        // A null value is returned as is.
        if ((value == null) || (value == null)) {
            return value;
        }

        // Only '@'-prefixed values are decoded: "@xyz" passes "xyz" to Passwords.comingIn, while a
        // value without the prefix is returned unchanged as plain text.
        if (value.startsWith("@")) {
            value = value.substring(1);
            value = Passwords.comingIn(value);
        }
        return value;
    }

    /** Logger instance */
    private static final Log LOG = Log.get(SchemaSetup.class);

    /** Invalid credentials */
    private static final int INVALID_USERNAME_PASSWORD = 1017;
}
