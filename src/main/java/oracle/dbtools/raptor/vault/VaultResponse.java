package oracle.dbtools.raptor.vault;

import java.util.Map;

/** What the secrets store answered for a path: the URL asked and the secret's data, if any. */
public class VaultResponse {
    private final String url;
    /**
     * Null when there is no secret. Values come from the JSON as converted by Jackson, so they
     * need not be strings.
     */
    private final Map<String, Object> data;

    public VaultResponse(String url, Map<String, Object> data) {
        this.url = url;
        this.data = data;
    }

    public String getURL() {
        return url;
    }

    /** @return the secret's fields, or null when there is no secret at the path */
    public Map<String, Object> getResponseData() {
        return data;
    }
}
