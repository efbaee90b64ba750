/*
 * Holds an immutable, serializable principal that names one party by name, party type and identity
 * domain. The nested builder, reached from package code or from modify(), makes new principals
 * with a fixed name while type and domain may change. Equality and hash code use all three values,
 * but toString shows only type and name.
 */
package oracle.dbtools.auth.principal;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.builder.CanBuild;

/**
 * A named party of an authentication result: the user, a role of the user, or the anonymous
 * party. Made by {@link PartyPrincipals}.
 */
public class PartyPrincipal implements Principal, Serializable {

    /**
     * Builds a {@link PartyPrincipal}.
     */
    public static final class Builder implements CanBuild<PartyPrincipal> {
        /**
         * Takes the domain as given; only identityDomain(...) turns a null into
         * IdentityDomain.none().
         */
        Builder(String name, PartyType partyType, IdentityDomain identityDomain) {
            this.name = name;
            this.partyType = partyType;
            this.identityDomain = identityDomain;
        }

        public Builder identityDomain(IdentityDomain identityDomain) {
            // Null becomes the shared none() domain, so a principal built this way compares equal
            // to one made with none().
            this.identityDomain = identityDomain == null ? IdentityDomain.none() : identityDomain;
            return this;
        }

        public Builder partyType(PartyType partyType) {
            this.partyType = partyType;
            return this;
        }

        @Override
        public PartyPrincipal build() {
            return new PartyPrincipal(name, partyType, identityDomain);
        }

        private final String name;
        private PartyType partyType;
        private IdentityDomain identityDomain;
    }

    protected PartyPrincipal(String name, PartyType partyType, IdentityDomain identityDomain) {
        this.name = name;
        this.partyType = partyType;
        this.identityDomain = identityDomain;
    }

    @Override
    public String getName() {
        return name;
    }

    public PartyType partyType() {
        return partyType;
    }

    public IdentityDomain identityDomain() {
        return identityDomain;
    }

    /**
     * @return a builder holding this party's values
     */
    public Builder modify() {
        // Copies the current values into a fresh builder, so changing that builder leaves this
        // principal as it is.
        return new Builder(name, partyType, identityDomain);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so a subclass instance never equals a plain PartyPrincipal that
        // holds the same values.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PartyPrincipal other = (PartyPrincipal) obj;
        return Objects.equals(name, other.name) && partyType == other.partyType
                && Objects.equals(identityDomain, other.identityDomain);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, partyType, identityDomain);
    }

    @Override
    public String toString() {
        // A role named admin prints as ROLE:admin; the domain is left out, so principals that
        // differ only in domain print alike.
        return partyType + ":" + name;
    }

    private static final long serialVersionUID = 1L;
    private final String name;
    private final PartyType partyType;
    private final IdentityDomain identityDomain;
}
