package oracle.dbtools.jdbc.wallet;

import java.net.URI;
import java.util.Properties;

/**
 * The tools' settings that a wallet archive may carry (dbtools.properties): the service alias to
 * connect to by default and the HTTPS proxy. Changed through its {@link Builder}.
 */
public final class DatabaseToolsProperties {
    private final String serviceAlias;
    private final URI httpsProxy;

    private DatabaseToolsProperties(String serviceAlias, URI httpsProxy) {
        this.serviceAlias = serviceAlias;
        this.httpsProxy = httpsProxy;
    }

    /** Reads the properties (keys {@code serviceAlias}, {@code httpsProxy}); null gives none. */
    static DatabaseToolsProperties of(Properties props) {
        // A missing key, or null props, leaves the value null. URI.create throws
        // IllegalArgumentException for a malformed proxy value.
        String proxy = props == null ? null : props.getProperty("httpsProxy"); //$NON-NLS-1$
        return new DatabaseToolsProperties(props == null ? null : props.getProperty("serviceAlias"), //$NON-NLS-1$
                proxy == null ? null : URI.create(proxy));
    }

    /** @return the alias connected to when none is given, or null */
    public String serviceAlias() {
        return serviceAlias;
    }

    public URI httpsProxy() {
        return httpsProxy;
    }

    /**
     * Instances are immutable. The builder starts from a copy of these values, and this instance
     * never changes.
     */
    public Builder modify() {
        return new Builder(this);
    }

    /** A copy of the settings to change. */
    public static final class Builder {
        /**
         * Copied unchanged into the built instance; the builder offers no way to set it.
         */
        private String serviceAlias;
        private URI httpsProxy;

        private Builder(DatabaseToolsProperties p) {
            serviceAlias = p.serviceAlias;
            httpsProxy = p.httpsProxy;
        }

        /**
         * Null removes the proxy.
         */
        public Builder httpsProxy(URI proxy) {
            httpsProxy = proxy;
            return this;
        }

        public DatabaseToolsProperties build() {
            return new DatabaseToolsProperties(serviceAlias, httpsProxy);
        }
    }
}
