package oracle.dbtools.jdbc.wallet;

import java.util.Properties;

/** An entry of a tnsnames.ora file: its connect descriptor, and connection properties if any. */
public final class TNSEntry {
    private final String connectionDescriptor;
    private final Properties properties;

    public TNSEntry(String connectionDescriptor, Properties properties) {
        this.connectionDescriptor = connectionDescriptor;
        // A null argument gives an empty Properties, so properties() never returns null.
        this.properties = properties == null ? new Properties() : properties;
    }

    public String connectionDescriptor() {
        return connectionDescriptor;
    }

    public Properties properties() {
        return properties;
    }

    /** The thin-driver URL of the descriptor. */
    public String getJDBCUrl() {
        // The descriptor is appended verbatim. For example, "(DESCRIPTION=...)" gives
        // "jdbc:oracle:thin:@(DESCRIPTION=...)".
        return "jdbc:oracle:thin:@" + connectionDescriptor; //$NON-NLS-1$
    }
}
