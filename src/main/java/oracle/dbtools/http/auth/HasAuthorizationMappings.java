package oracle.dbtools.http.auth;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * A source of route patterns protected by authorization constraints, e.g. the privileges of a
 * database pool.
 */
public interface HasAuthorizationMappings {
    /**
     * @return every protected pattern with its constraint
     */
    AuthorizationMappings mappings();

    /**
     * @param request the request
     * @return the constraint protecting the request's path, null when none does
     */
    AuthorizationConstraint authorizationConstraint(HttpServletRequest request);
}
