package oracle.dbtools.raptor.vault;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Connection secrets in a secrets store over its HTTP API (key/value engine, version 1): a
 * secret at {@code <address>/v1/<base>/<path>} holds {@code user}, {@code password} and
 * {@code jdbc.url}; requests carry the token in the X-Vault-Token header. Made by its
 * {@link Builder}; the base defaults to {@code secret}.
 */
public class VaultUtils {
    /**
     * One mapper is shared by every instance. An ObjectMapper is thread-safe once configured.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private final String address;
    private final String token;
    private final String base;

    private VaultUtils(Builder b) {
        this.address = b.address == null ? null : b.address.replaceAll("/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        this.token = b.token;
        // Leading and trailing slashes are removed, e.g. "/kv/db/" becomes "kv/db".
        this.base = b.base == null ? "secret" : b.base.replaceAll("^/+|/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /** The store's address, token and base path. */
    public static class Builder {
        private String address;
        private String token;
        private String base;

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setBase(String base) {
            this.base = base;
            return this;
        }

        public VaultUtils build() {
            return new VaultUtils(this);
        }
    }

    /** @return true when an address and a token are known */
    public boolean isValid() {
        // An empty VAULT_ADDR or token counts as missing.
        return address != null && !address.isEmpty() && token != null && !token.isEmpty();
    }

    public String getVaultAddress() {
        return address;
    }

    public String getBasePath() {
        return base;
    }

    /** The secret at the path under the base; its data is null when there is none (or on an error). */
    public VaultResponse getVaultBaseConnectionDetails(String path) {
        String url = url(path);
        try {
            // The secret's fields sit under "data". An empty answer has no "data", so the result
            // is null data.
            JsonNode data = request("GET", url, null).get("data"); //$NON-NLS-1$ //$NON-NLS-2$
            return new VaultResponse(url, data == null ? null : JSON.convertValue(data, Map.class));
        } catch (IOException e) {
            return new VaultResponse(url, null);
        }
    }

    /** Connects with the secret at the path. */
    public VaultConnection getConnection(String path) throws SQLException {
        Map<String, Object> data = getVaultBaseConnectionDetails(path).getResponseData();
        if (data == null) {
            throw new SQLException("No secret at " + url(path)); //$NON-NLS-1$
        }
        // Without jdbc.url, a thin URL is built from tns. A missing user or password becomes the
        // text "null".
        String jdbcUrl = data.get("jdbc.url") != null ? String.valueOf(data.get("jdbc.url")) //$NON-NLS-1$ //$NON-NLS-2$
                : "jdbc:oracle:thin:@" + data.get("tns"); //$NON-NLS-1$ //$NON-NLS-2$
        Properties props = new Properties();
        props.setProperty("user", String.valueOf(data.get("user"))); //$NON-NLS-1$ //$NON-NLS-2$
        props.setProperty("password", String.valueOf(data.get("password"))); //$NON-NLS-1$ //$NON-NLS-2$
        return new VaultConnection(DriverManager.getConnection(jdbcUrl, props), jdbcUrl, props);
    }

    /**
     * Stores the connection's user, password and URL at the path (by default named after the user
     * and the URL's service).
     *
     * @return the path written
     */
    public String store2vault(Connection conn, String jdbcUrl, Properties props, String path) throws IOException {
        // The user comes from the properties first and from the connection's metadata otherwise.
        String user = props != null && props.getProperty("user") != null ? props.getProperty("user") : userOf(conn); //$NON-NLS-1$ //$NON-NLS-2$
        String url = jdbcUrl;
        if (url == null) {
            try {
                url = conn.getMetaData().getURL();
            } catch (SQLException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        if (path == null) {
            // Example: user "HR" and URL "jdbc:oracle:thin:@host:1521/orclpdb". The greedy match
            // drops everything up to the last '@', '/' or ':', which gives "hr_orclpdb".
            path = (user + "_" + url.replaceAll(".*[@/:]", "")).toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", user); //$NON-NLS-1$
        data.put("password", props == null ? null : props.getProperty("password")); //$NON-NLS-1$ //$NON-NLS-2$
        data.put("jdbc.url", url); //$NON-NLS-1$
        // The secret is written as JSON. A missing password is stored as JSON null.
        request("POST", url(path), JSON.writeValueAsBytes(data)); //$NON-NLS-1$
        return path;
    }

    private static String userOf(Connection conn) throws IOException {
        try {
            return conn.getMetaData().getUserName();
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void delete(String path) throws IOException {
        request("DELETE", url(path), null); //$NON-NLS-1$
    }

    /** @return the paths of the secrets under the base, each with the base in front */
    public List<String> listVault() throws IOException {
        List<String> ret = new ArrayList<>();
        // A missing "data.keys" is a missing node, and iterating it yields nothing, so the list is
        // empty.
        JsonNode keys = request("GET", address + "/v1/" + base + "?list=true", null).path("data").path("keys"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        for (JsonNode key : keys) {
            ret.add(base + "/" + key.asText()); //$NON-NLS-1$
        }
        return ret;
    }

    private String url(String path) {
        // Leading slashes of the path are dropped, e.g. base "secret" and "/db1" give
        // "<address>/v1/secret/db1".
        return address + "/v1/" + base + "/" + path.replaceAll("^/+", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /** @return the answer's JSON (empty for none) */
    private JsonNode request(String method, String url, byte[] body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("X-Vault-Token", token); //$NON-NLS-1$
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
        }
        int status = http.getResponseCode();
        // Every status of 400 or more becomes an IOException carrying the status, its reason and
        // the URL.
        if (status >= 400) {
            throw new IOException(status + " " + http.getResponseMessage() + " " + url); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try (InputStream in = http.getInputStream()) {
            byte[] bytes = in.readAllBytes();
            // An empty body, as after a write, gives an empty object rather than a parse error.
            return bytes.length == 0 ? JSON.createObjectNode() : JSON.readTree(bytes);
        }
    }

    @Override
    public String toString() {
        // Shows the address and base only. The token is left out.
        return "\tVAULT_ADDR : " + address + "\n\tbase path  : " + base + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
