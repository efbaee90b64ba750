package oracle.dbtools.auth.privileges;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * A named privilege: a signed-in user holding any of its roles satisfies it; with no roles, any
 * signed-in user does.
 */
public interface PrivilegeConstraint extends AuthorizationConstraint {

    String name();

    Iterable<String> roles();

    @Override
    default boolean isSatisfiedBy(HttpServletRequest signedInRequest) {
        // No user principal fails the check, even when the role list is empty.
        if (signedInRequest.getUserPrincipal() == null) {
            return false;
        }
        // Stays true only when roles() yields nothing. Any role listed but not held turns the
        // answer into false.
        boolean none = true;
        for (String role : roles()) {
            if (signedInRequest.isUserInRole(role)) {
                return true;
            }
            none = false;
        }
        return none;
    }
}
