package oracle.dbtools.auth.principal;

import java.security.Principal;

import oracle.dbtools.auth.domain.IdentityDomain;

/**
 * Makes {@link PartyPrincipal}s.
 */
public final class PartyPrincipals {

    public static PartyPrincipals instance() {
        return INSTANCE;
    }

    /**
     * @return the party of a request that nobody signed in to
     */
    public static PartyPrincipal anonymous() {
        return ANONYMOUS;
    }

    /**
     * @param name the user name
     * @return a builder of the user's party
     */
    public PartyPrincipal.Builder endUser(String name) {
        // Returns a builder rather than a party, so the caller can still set a domain or type
        // before build().
        return new PartyPrincipal.Builder(name, PartyType.END_USER, IdentityDomain.none());
    }

    /**
     * @param name the role name
     * @return the role's party
     */
    public PartyPrincipal role(String name) {
        // Built at once with no domain; two calls with the same name give equal parties.
        return new PartyPrincipal.Builder(name, PartyType.ROLE, IdentityDomain.none()).build();
    }

    /**
     * @param principal any principal
     * @return a builder of a plain party with the principal's name (and, for a party, its type
     *         and domain); roles of the principal are not carried over
     */
    public PartyPrincipal.Builder builder(Principal principal) {
        // A principal of any other class keeps only its name and becomes an END_USER with no
        // domain. A null principal throws NullPointerException at getName().
        if (principal instanceof PartyPrincipal) {
            PartyPrincipal party = (PartyPrincipal) principal;
            return new PartyPrincipal.Builder(party.getName(), party.partyType(), party.identityDomain());
        }
        return endUser(principal.getName());
    }

    private PartyPrincipals() {
    }

    private static final PartyPrincipals INSTANCE = new PartyPrincipals();
    /**
     * One shared instance. Any party built with this name, the ANONYMOUS type and no domain equals
     * it.
     */
    private static final PartyPrincipal ANONYMOUS = new PartyPrincipal.Builder("anonymous", PartyType.ANONYMOUS,
            IdentityDomain.none()).build();
}
