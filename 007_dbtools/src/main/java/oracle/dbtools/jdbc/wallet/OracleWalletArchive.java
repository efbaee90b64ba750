package oracle.dbtools.jdbc.wallet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.jdbc.OracleDataSources;

/**
 * A cloud database's wallet archive (a zip): its files by name, among them tnsnames.ora, whose
 * entries name the services it connects to, and the wallet (cwallet.sso) that signs in.
 */
public final class OracleWalletArchive {
    private final Map<String, byte[]> files;
    private final TNSNames tnsNames;
    private final DatabaseToolsProperties properties;

    private OracleWalletArchive(Map<String, byte[]> files) throws IOException {
        this.files = Collections.unmodifiableMap(files);
        byte[] tnsnames = files.get("tnsnames.ora"); //$NON-NLS-1$
        this.tnsNames = tnsnames == null ? TNSNames.empty() : TNSNames.read(new ByteArrayInputStream(tnsnames));
        byte[] props = files.get(DatabaseToolsProperties.FILE_NAME);
        this.properties = DatabaseToolsProperties.read(props == null ? null : new ByteArrayInputStream(props));
    }

    private OracleWalletArchive(OracleWalletArchive from, DatabaseToolsProperties properties) {
        this.files = from.files;
        this.tnsNames = from.tnsNames;
        this.properties = properties;
    }

    /** Reads the archive; entries in folders are taken by their file name. */
    public static OracleWalletArchive read(InputStream content) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(content)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (!e.isDirectory()) {
                    files.put(e.getName().replaceAll(".*/", ""), zip.readAllBytes()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        return new OracleWalletArchive(files);
    }

    /** @return true when the archive holds the service names and a wallet to sign in with */
    public boolean isConfigurable() {
        return files.containsKey("tnsnames.ora") && (files.containsKey("cwallet.sso") || files.containsKey("ewallet.p12")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /** The service names of the archive's tnsnames.ora (none when it has none). */
    public TNSNames getTNSNames() {
        return tnsNames;
    }

    /** The archive's settings for the database tools (none set when it has no such file). */
    public DatabaseToolsProperties getDatabaseToolsProperties() {
        return properties;
    }

    /** @return a builder of a copy of this archive */
    public Builder modify() {
        return new Builder(this);
    }

    /**
     * Hands the archive to a data source builder: its files are written to a new folder, which
     * becomes the TNS admin folder and the wallet location, with its service names and proxy.
     */
    public void configure(OracleDataSources.Builder builder) throws IOException {
        Path folder = Files.createTempDirectory("wallet"); //$NON-NLS-1$
        folder.toFile().deleteOnExit();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Path written = Files.write(folder.resolve(file.getKey()), file.getValue());
            written.toFile().deleteOnExit();
        }
        builder.tnsAdmin(folder.toString()).walletLocation(folder.toString()).tnsNames(tnsNames)
                .httpsProxy(properties.httpsProxy());
    }

    public static final class Builder {
        private final OracleWalletArchive from;
        private DatabaseToolsProperties properties;

        private Builder(OracleWalletArchive from) {
            this.from = from;
            this.properties = from.properties;
        }

        public Builder databaseToolsProperties(DatabaseToolsProperties properties) {
            this.properties = properties;
            return this;
        }

        public OracleWalletArchive build() {
            return new OracleWalletArchive(from, properties);
        }
    }
}
