package oracle.dbtools.auth.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * The identity domain (tenant of an identity service) a user belongs to; {@link #none()} when
 * there is none.
 */
public final class IdentityDomain implements Serializable {

    public static IdentityDomain none() {
        return NONE;
    }

    /**
     * @param name            the domain name
     * @param identityService the identity service holding it, may be null
     */
    public static IdentityDomain identityDomain(String name, String identityService) {
        // A null name always gives the shared NONE instance, and any identity service passed with
        // it is dropped.
        return name == null ? NONE : new IdentityDomain(name, identityService);
    }

    private IdentityDomain(String name, String identityService) {
        this.name = name;
        this.identityService = identityService;
    }

    /**
     * @return the name, null for {@link #none()}
     */
    public String name() {
        return name;
    }

    public String identityService() {
        return identityService;
    }

    @Override
    public boolean equals(Object obj) {
        // Value equality on both fields, so two domains built separately with the same name and
        // service are equal.
        return obj instanceof IdentityDomain && Objects.equals(name, ((IdentityDomain) obj).name)
                && Objects.equals(identityService, ((IdentityDomain) obj).identityService);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, identityService);
    }

    @Override
    public String toString() {
        // none() prints as "none", the same text a real domain named "none" would print.
        return name == null ? "none" : name;
    }

    private static final long serialVersionUID = 1L;
    /**
     * Returned for every absent domain, so none() always gives this one instance.
     */
    private static final IdentityDomain NONE = new IdentityDomain(null, null);
    private final String name;
    private final String identityService;
}
