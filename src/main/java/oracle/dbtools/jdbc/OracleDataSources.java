package oracle.dbtools.jdbc;

import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.jdbc.wallet.TNSEntry;
import oracle.dbtools.jdbc.wallet.TNSNames;
import oracle.jdbc.pool.OracleDataSource;

/** Sets up data sources: for a service alias of a wallet, its descriptor and the wallet's folder. */
public final class OracleDataSources {
    /**
     * One shared instance; builder() returns a fresh Builder each call, so builders are never
     * shared.
     */
    private static final OracleDataSources INSTANCE = new OracleDataSources();

    private OracleDataSources() {
    }

    public static OracleDataSources instance() {
        return INSTANCE;
    }

    public Builder builder() {
        return new Builder();
    }

    /** The alias, user, password and wallet of a data source. */
    public static final class Builder {
        private String serviceAlias;
        private String user;
        private String password;
        private String walletFolder;
        private TNSNames tnsNames;

        /**
         * Each setter returns the builder for chaining; a later call overwrites the earlier value.
         */
        public Builder serviceAlias(String alias) {
            serviceAlias = alias;
            return this;
        }

        public Builder user(String user) {
            this.user = user;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        /** The folder the wallet's files stand in, and its service names. */
        public Builder wallet(String folder, TNSNames names) {
            walletFolder = folder;
            tnsNames = names;
            return this;
        }

        /**
         * Sets the data source's URL to the alias's descriptor and its properties to the wallet's
         * folder (and the user and password given so far).
         */
        public void configure(OracleDataSource ds) throws SQLException {
            // With no names, no alias or no matching entry, the data source keeps the URL it
            // already had.
            TNSEntry entry = tnsNames == null || serviceAlias == null ? null : tnsNames.getTNSEntry(serviceAlias);
            if (entry != null) {
                ds.setURL(entry.getJDBCUrl());
            }
            Properties props = new Properties();
            if (walletFolder != null) {
                // Both properties point at the same folder, since the wallet's files and its
                // service names stand there.
                props.setProperty("oracle.net.tns_admin", walletFolder); //$NON-NLS-1$
                props.setProperty("oracle.net.wallet_location", walletFolder); //$NON-NLS-1$
            }
            if (user != null) {
                props.setProperty("user", user); //$NON-NLS-1$
            }
            if (password != null) {
                props.setProperty("password", password); //$NON-NLS-1$
            }
            // Fields left null are simply absent from the properties.
            ds.setConnectionProperties(props);
        }
    }
}
