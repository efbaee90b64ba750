package oracle.dbtools.http.auth.external;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The origins, besides the request's own, from which an external session is trusted
 * (setting security.externalSessionTrustedOrigins).
 */
public class ExternalSessionCrossOriginSharingConstraints {

    /**
     * @param origins origins such as {@code https://app.example.com}; empty entries are skipped
     */
    public ExternalSessionCrossOriginSharingConstraints(String[] origins) {
        // A null array, or one holding only blank entries, leaves the list empty, so allows() is
        // false for every origin.
        if (origins != null) {
            for (String origin : origins) {
                if (origin != null && !origin.trim().isEmpty()) {
                    this.origins.add(normal(origin));
                }
            }
        }
    }

    /**
     * @param origin the value of an Origin header
     * @return true when the origin is trusted
     */
    public boolean allows(String origin) {
        return origins.contains(normal(origin));
    }

    private static String normal(String origin) {
        String o = origin.trim().toLowerCase(Locale.ROOT);
        return o.endsWith("/") ? o.substring(0, o.length() - 1) : o;
    }

    @Override
    public String toString() {
        return origins.toString();
    }

    private final List<String> origins = new ArrayList<>();
}
