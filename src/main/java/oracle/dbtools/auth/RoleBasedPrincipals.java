package oracle.dbtools.auth;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes {@link RoleBasedPrincipal}s.
 */
@Provides
@ApplicationScoped
public class RoleBasedPrincipals {

    @Inject
    public RoleBasedPrincipals() {
    }

    /**
     * @param name the user name
     * @return a builder to add the user's roles to
     */
    public RoleBasedPrincipal.Builder builder(String name) {
        // Each call returns a new builder, so the one application-scoped instance holds no state
        // between callers.
        return new RoleBasedPrincipal.Builder(name);
    }
}
