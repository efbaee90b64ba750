package oracle.dbtools.jdbc;

import java.net.URI;
import java.util.Properties;

import oracle.dbtools.jdbc.wallet.TNSEntry;
import oracle.dbtools.jdbc.wallet.TNSNames;
import oracle.jdbc.pool.OracleDataSource;

/**
 * Makes data sources for a service named by its alias in a set of TNS names (those of a wallet
 * archive), signed in with the wallet.
 */
public final class OracleDataSources {

    private static final OracleDataSources INSTANCE = new OracleDataSources();

    private OracleDataSources() {
    }

    public static OracleDataSources instance() {
        return INSTANCE;
    }

    public Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String serviceAlias;
        private String user;
        private String password;
        private String tnsAdmin;
        private String walletLocation;
        private TNSNames tnsNames;
        private URI httpsProxy;

        private Builder() {
        }

        public Builder serviceAlias(String serviceAlias) {
            this.serviceAlias = serviceAlias;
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

        public Builder tnsAdmin(String folder) {
            this.tnsAdmin = folder;
            return this;
        }

        public Builder walletLocation(String folder) {
            this.walletLocation = folder;
            return this;
        }

        public Builder tnsNames(TNSNames tnsNames) {
            this.tnsNames = tnsNames;
            return this;
        }

        public Builder httpsProxy(URI httpsProxy) {
            this.httpsProxy = httpsProxy;
            return this;
        }

        /**
         * Sets the data source's URL (the descriptor of the alias's TNS entry, else the alias) and
         * its connection properties: TNS admin folder, wallet, server certificate check, proxy,
         * and the user and password given so far.
         */
        public void configure(OracleDataSource dataSource) {
            TNSEntry entry = tnsNames == null || serviceAlias == null ? null : tnsNames.getTNSEntry(serviceAlias);
            dataSource.setURL(entry != null ? entry.getJDBCUrl() : "jdbc:oracle:thin:@" + serviceAlias); //$NON-NLS-1$
            Properties props = new Properties();
            if (tnsAdmin != null) {
                props.setProperty("oracle.net.tns_admin", tnsAdmin); //$NON-NLS-1$
            }
            if (walletLocation != null) {
                props.setProperty("oracle.net.wallet_location", walletLocation); //$NON-NLS-1$
                props.setProperty("oracle.net.ssl_server_dn_match", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (httpsProxy != null) {
                props.setProperty("oracle.net.httpsProxyHost", httpsProxy.getHost()); //$NON-NLS-1$
                props.setProperty("oracle.net.httpsProxyPort", String.valueOf(httpsProxy.getPort())); //$NON-NLS-1$
            }
            if (user != null) {
                props.setProperty("user", user); //$NON-NLS-1$
            }
            if (password != null) {
                props.setProperty("password", password); //$NON-NLS-1$
            }
            dataSource.setConnectionProperties(props);
        }
    }
}
