/*
 * Decides whether a request's Origin header is acceptable, and refuses it with a 403 otherwise.
 * The origin passes when it is absent or empty, or when it equals, ignoring case, the origin
 * rebuilt from the request's own scheme, host and port. It also passes when the given constraints
 * trust it.
 */
package oracle.dbtools.http.cors;

import java.util.Locale;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.auth.external.ExternalSessionCrossOriginSharingConstraints;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Checks the origin of cross-origin requests.
 */
@Provides
@ApplicationScoped
public class CrossOriginRequests {

    @Inject
    public CrossOriginRequests() {
    }

    /**
     * A request without an Origin header, or from its own origin, passes; so does one from an
     * origin the constraints trust.
     *
     * @throws ForbiddenException for any other origin
     */
    public void validateRequest(ExternalSessionCrossOriginSharingConstraints constraints, HttpServletRequest request)
            throws ForbiddenException {
        String origin = request.getHeader(HttpHeader.ORIGIN.text());
        if (origin == null || origin.isEmpty() || origin.equalsIgnoreCase(ownOrigin(request))
                || constraints.allows(origin)) {
            return;
        }
        // The reason names the Origin header and carries the refused origin in its message.
        throw new ForbiddenException(
                Reason.reason(HttpHeader.ORIGIN.text(), HttpMessages.from(HttpMessages.CORSAccessDenied, origin)));
    }

    private static String ownOrigin(HttpServletRequest request) {
        String scheme = request.getScheme().toLowerCase(Locale.ROOT);
        int port = request.getServerPort();
        boolean defaultPort = port < 0 || ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443);
        return scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port);
    }
}
