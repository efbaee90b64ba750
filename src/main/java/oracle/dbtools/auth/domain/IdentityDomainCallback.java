package oracle.dbtools.auth.domain;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler for the identity domain of the user being authenticated.
 */
public class IdentityDomainCallback implements Callback {

    /**
     * @return the domain, {@link IdentityDomain#none()} when the handler set none
     */
    public IdentityDomain getIdentityDomain() {
        return identityDomain;
    }

    public void setIdentityDomain(IdentityDomain identityDomain) {
        // Null is stored as none(), so getIdentityDomain never returns null and callers need no
        // null check.
        this.identityDomain = identityDomain == null ? IdentityDomain.none() : identityDomain;
    }

    /**
     * Stays none() when the handler never sets a domain.
     */
    private IdentityDomain identityDomain = IdentityDomain.none();
}
