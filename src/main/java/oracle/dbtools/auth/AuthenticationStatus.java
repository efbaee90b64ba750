package oracle.dbtools.auth;

/**
 * The outcome of an authentication, see {@link AuthenticationResult}.
 */
public enum AuthenticationStatus {
    /** Access allowed with only the anonymous principal. */
    PUBLIC,
    /** Access allowed, with one or more principals. */
    VALID,
    /** Access denied. */
    INVALID,
    /** Access denied until a challenge is answered. */
    NOT_AUTHORIZED,
    /** The authenticator could not decide, e.g. it does not know the user. */
    UNKNOWN
}
