package oracle.dbtools.auth;

import java.security.Principal;

/**
 * A principal that carries the roles granted to it.
 */
public interface HasRolesPrincipal extends Principal {
    /**
     * Order and repeats are up to the implementation; RoleBasedPrincipal keeps first-grant order
     * without repeats.
     */
    Iterable<String> roles();
}
