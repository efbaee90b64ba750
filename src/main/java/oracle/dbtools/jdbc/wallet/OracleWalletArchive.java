package oracle.dbtools.jdbc.wallet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.jdbc.OracleDataSources;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A cloud database's wallet archive (a zip): its files by name, among them tnsnames.ora, whose
 * entries name the services it connects to, and the wallet (cwallet.sso) that signs in.
 */
public final class OracleWalletArchive {
    private final Map<String, byte[]> files;
    private final TNSNames tnsNames;
    private final DatabaseToolsProperties toolsProperties;

    private OracleWalletArchive(Map<String, byte[]> files) throws IOException {
        this(files, null);
    }

    private OracleWalletArchive(Map<String, byte[]> files, DatabaseToolsProperties toolsProperties) throws IOException {
        // The map is wrapped, so the archive's own view cannot be changed through files.
        this.files = Collections.unmodifiableMap(files);
        byte[] tnsnames = files.get("tnsnames.ora"); //$NON-NLS-1$
        // A missing tnsnames.ora gives an empty name set. A failure while reading it ends
        // construction with the IOException.
        this.tnsNames = tnsnames == null ? TNSNames.empty() : TNSNames.read(new ByteArrayInputStream(tnsnames));
        // Properties given by the Builder take the place of those read from dbtools.properties.
        // The file's bytes in files stay as they were.
        if (toolsProperties == null) {
            Properties props = null;
            byte[] dbtools = files.get("dbtools.properties"); //$NON-NLS-1$
            if (dbtools != null) {
                props = new Properties();
                // Properties.load reads the bytes as ISO-8859-1.
                props.load(new ByteArrayInputStream(dbtools));
            }
            toolsProperties = DatabaseToolsProperties.of(props);
        }
        this.toolsProperties = toolsProperties;
    }

    public DatabaseToolsProperties getDatabaseToolsProperties() {
        return toolsProperties;
    }

    public Builder modify() {
        return new Builder(this);
    }

    /** A copy of the archive to change. */
    public static final class Builder {
        private final OracleWalletArchive archive;
        private DatabaseToolsProperties toolsProperties;

        private Builder(OracleWalletArchive archive) {
            this.archive = archive;
            this.toolsProperties = archive.toolsProperties;
        }

        public Builder databaseToolsProperties(DatabaseToolsProperties props) {
            toolsProperties = props;
            return this;
        }

        public OracleWalletArchive build() throws IOException {
            // The rebuilt archive shares the file map and reads tnsnames.ora again.
            return new OracleWalletArchive(archive.files, toolsProperties);
        }
    }

    /**
     * Writes the archive's files to a folder of their own and hands the builder the folder (as TNS
     * admin and wallet location) and the service names.
     */
    public void configure(OracleDataSources.Builder builder) throws IOException {
        // Every call writes all files into a new temporary folder.
        Path folder = Files.createTempDirectory("wallet"); //$NON-NLS-1$
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            Files.write(folder.resolve(f.getKey()), f.getValue());
        }
        builder.wallet(folder.toString(), tnsNames);
    }

    /** Reads the archive; entries in folders are taken by their file name. */
    public static OracleWalletArchive read(InputStream content) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        // Closing the zip stream also closes content.
        try (ZipInputStream zip = new ZipInputStream(content)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (!e.isDirectory()) {
                    // The greedy pattern strips everything up to the last "/". For example,
                    // "wallet/tnsnames.ora" becomes "tnsnames.ora". A later entry with the same
                    // file name replaces an earlier one.
                    files.put(e.getName().replaceAll(".*/", ""), zip.readAllBytes()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        return new OracleWalletArchive(files);
    }

    /** @return true when the archive holds the service names and a wallet to sign in with */
    public boolean isConfigurable() {
        // Either cwallet.sso or ewallet.p12 counts as the wallet.
        return files.containsKey("tnsnames.ora") && (files.containsKey("cwallet.sso") || files.containsKey("ewallet.p12")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /** The service names of the archive's tnsnames.ora (none when it has none). */
    public TNSNames getTNSNames() {
        return tnsNames;
    }
}
