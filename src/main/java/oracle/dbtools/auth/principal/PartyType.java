package oracle.dbtools.auth.principal;

/**
 * The kind of party a {@link PartyPrincipal} names.
 */
public enum PartyType {
    /** Nobody signed in. */
    ANONYMOUS,
    /** A signed-in user. */
    END_USER,
    /** A role granted to the user. */
    ROLE
}
