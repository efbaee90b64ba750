/*
 * Models an end user together with an ordered, duplicate-free list of granted role names. A
 * Builder starts from the name and gathers roles through repeated add calls. build then copies
 * them into an unmodifiable list held by the principal. Equality and hash code combine the
 * inherited party identity with that list.
 */
package oracle.dbtools.auth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.common.builder.CanBuild;

/**
 * An end user with the roles granted to it. Made by {@link RoleBasedPrincipals#builder(String)}.
 */
public class RoleBasedPrincipal extends PartyPrincipal implements HasRolesPrincipal {

    /**
     * Collects the roles of a principal.
     */
    public static final class Builder implements CanBuild<RoleBasedPrincipal> {
        Builder(String name) {
            this.name = name;
        }

        /**
         * @param roles roles to grant; null and empty names are skipped
         */
        public Builder add(String... roles) {
            if (roles != null) {
                for (String role : roles) {
                    if (role != null && !role.isEmpty()) {
                        // The LinkedHashSet keeps first-added order and drops repeats, so add("a",
                        // "b", "a") yields roles [a, b].
                        this.roles.add(role);
                    }
                }
            }
            return this;
        }

        @Override
        public RoleBasedPrincipal build() {
            // Copying means later add calls on this builder leave an already built principal
            // unchanged.
            return new RoleBasedPrincipal(name, new ArrayList<>(roles));
        }

        private final String name;
        private final LinkedHashSet<String> roles = new LinkedHashSet<>();
    }

    private RoleBasedPrincipal(String name, List<String> roles) {
        // Every principal built here is an end user with no identity domain.
        super(name, PartyType.END_USER, IdentityDomain.none());
        this.roles = Collections.unmodifiableList(roles);
    }

    @Override
    public Iterable<String> roles() {
        return roles;
    }

    /**
     * @return true when the role was granted
     */
    public boolean isInRole(String role) {
        return roles.contains(role);
    }

    @Override
    public boolean equals(Object obj) {
        // Roles compare as ordered lists, so [a, b] and [b, a] are unequal.
        return super.equals(obj) && roles.equals(((RoleBasedPrincipal) obj).roles);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + roles.hashCode();
    }

    @Override
    public String toString() {
        // A user named u with roles a and b prints as u[a, b].
        return getName() + roles;
    }

    private static final long serialVersionUID = 1L;
    private final List<String> roles;
}
