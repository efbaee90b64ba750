package oracle.dbtools.jdbc.wallet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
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

    private OracleWalletArchive(Map<String, byte[]> files) throws IOException {
        this.files = Collections.unmodifiableMap(files);
        byte[] tnsnames = files.get("tnsnames.ora"); //$NON-NLS-1$
        this.tnsNames = tnsnames == null ? TNSNames.empty() : TNSNames.read(new ByteArrayInputStream(tnsnames));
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
}
