package oracle.dbtools.jdbc.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * The settings a wallet archive carries for the database tools, in its file
 * {@value #FILE_NAME}: the service alias to connect to when none is named ({@code serviceAlias})
 * and the HTTPS proxy to reach the service through ({@code httpsProxy}).
 */
public final class DatabaseToolsProperties {

    public static final String FILE_NAME = "dbtools.properties"; //$NON-NLS-1$

    private final String serviceAlias;
    private final URI httpsProxy;

    private DatabaseToolsProperties(String serviceAlias, URI httpsProxy) {
        this.serviceAlias = serviceAlias;
        this.httpsProxy = httpsProxy;
    }

    /** Reads the properties file; null gives none set. */
    static DatabaseToolsProperties read(InputStream content) throws IOException {
        Properties props = new Properties();
        if (content != null) {
            props.load(content);
        }
        String proxy = props.getProperty("httpsProxy"); //$NON-NLS-1$
        return new DatabaseToolsProperties(props.getProperty("serviceAlias"), proxy == null ? null : URI.create(proxy)); //$NON-NLS-1$
    }

    /** @return the service alias to connect to by default, or null */
    public String serviceAlias() {
        return serviceAlias;
    }

    /** @return the HTTPS proxy, or null */
    public URI httpsProxy() {
        return httpsProxy;
    }

    /** @return a builder that starts from these properties */
    public Builder modify() {
        return new Builder(this);
    }

    public static final class Builder {
        private String serviceAlias;
        private URI httpsProxy;

        private Builder(DatabaseToolsProperties from) {
            serviceAlias = from.serviceAlias;
            httpsProxy = from.httpsProxy;
        }

        public Builder httpsProxy(URI httpsProxy) {
            this.httpsProxy = httpsProxy;
            return this;
        }

        public DatabaseToolsProperties build() {
            return new DatabaseToolsProperties(serviceAlias, httpsProxy);
        }
    }
}
