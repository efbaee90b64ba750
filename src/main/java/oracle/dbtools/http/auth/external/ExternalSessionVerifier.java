package oracle.dbtools.http.auth.external;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;

/**
 * Signs a request in from a session established outside this program, e.g. by a trusted proxy.
 */
public interface ExternalSessionVerifier {
    /**
     * @param request the request
     * @return the signed-in user, null when the request carries no such session
     */
    RoleBasedPrincipal externalPrincipal(HttpServletRequest request);
}
