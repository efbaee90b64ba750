package oracle.dbtools.auth;

import java.security.Principal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyPrincipals;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * This object represents an authentication result. It is returned by {@code Authenticator}
 * implementations and used by enforcement points to determine access (authorization) to a resource.
 * <p>
 * Instances of the authentication result may be:
 * <ol>
 * <li>Public - access to resources is allowed with only an anonymous {@link Principal} and is useful
 * to protect a public and private set of resources, or simply as a signal to enforcement points that
 * there is no impact on runtime security of a resource.</li>
 * <br/>
 * <li>Valid - access to resources is allowed and accompanied with one or more {@link Principal}s</li>
 * <br/>
 * <li>Invalid - access to resources is denied</li>
 * <br/>
 * <li>NotAuthorized - access to resources is denied, while denoting that authentication challenges
 * would change the current authorization state</li>
 * <br/>
 * <li>Unknown - authentication was not able to process the confidence it has in the result</li>
 * <br/>
 * </ol>
 */
public class AuthenticationResult implements Iterable<Principal> {

    private final AuthenticationChallenge challenge;
    private final Map<String, Object> context;
    private final Iterable<Principal> principals;
    private final AuthenticationStatus status;

    private AuthenticationResult(AuthenticationStatus status,
                                 AuthenticationChallenge challenge,
                                 Iterable<Principal> principals,
                                 Map<String, Object> context) {
        this.status = status;
        this.challenge = challenge;
        // this.principals must be immutable
        // see builder(AuthenticationResult) ctor
        this.principals = principals;
        this.context = context;
    }

    /**
     * An authentication scheme/mechanism specific challenge instance. The object may be any type,
     * including, but not limited to, strings, uris, an array of strings, ...
     *
     * @return an authentication scheme/mechanism specific challenge instance.
     */
    public AuthenticationChallenge challenge() {
        return challenge;
    }

    /**
     * A context attributes used to inform other {@link Authenticator} challenge and response methods.
     *
     * @return A context attributes used to inform other {@link Authenticator} challenge and response methods.
     */
    public Map<String, Object> context() {
        return context;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AuthenticationResult other = (AuthenticationResult)obj;
        if (challenge == null) {
            if (other.challenge != null) {
                return false;
            }
        } else if (!challenge.equals(other.challenge)) {
            return false;
        }
        if (context == null) {
            if (other.context != null) {
                return false;
            }
        } else if (!context.equals(other.context)) {
            return false;
        }
        if (principals == null) {
            if (other.principals != null) {
                return false;
            }
        } else if (!Iterables.equals(principals, other.principals)) {
            return false;
        }
        if (status != other.status) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((challenge == null) ? 0 : challenge.hashCode());
        result = prime * result + ((context == null) ? 0 : context.hashCode());
        result = prime * result + ((principals == null) ? 0 : principals.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        return result;
    }

    /**
     * @return true if public resource
     */
    public boolean isPublic() {
        final AuthenticationStatus status = status();

        return AuthenticationStatus.PUBLIC == status;
    }

    /**
     * @return true if valid principals; false otherwise
     */
    public boolean isValid() {
        final AuthenticationStatus status = status();

        return AuthenticationStatus.VALID == status;
    }

    /**
     * @return an iterator for the principles of the authentication result
     */
    @Override
    public Iterator<Principal> iterator() {
        // build() never passes null principals, so this does not fail for built results.
        return principals.iterator();
    }

    /**
     * create a new builder from the current authentication result instance
     *
     * @return creates a builder from this instance
     */
    public Builder modify() {
        final Builder b = new Builder(this);
        return b;
    }

    /**
     * Returns the authentication status
     *
     * @return the status
     */
    public AuthenticationStatus status() {
        return status;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("AuthenticationResult [status=");
        builder.append(status);
        builder.append(", principals=");
        builder.append(principals);
        builder.append(", challenge=");
        builder.append(challenge);
        builder.append("]");

        return builder.toString();
    }

    /**
     * Creates an authentication result that is invalid with no {@link Principal}s, and no
     * challenges. Such an instance has a {@code status()} of {@code Status.Invalid}
     *
     * @return An invalid instance
     */
    public static AuthenticationResult invalid() {
        return invalid(Challenges.NO_CHALLENGE);
    }

    /**
     * Creates an invalid authentication result with a given challenge.
     *
     * @param challenge The result challenge
     * @return an invalid instance
     */
    public static AuthenticationResult invalid(AuthenticationChallenge challenge) {
        return new Builder(AuthenticationStatus.INVALID).challenge(challenge).build();
    }

    /**
     * Creates an authentication result whose access has been denied. The authentication result is
     * not valid, but rather, represents the requirement to supply a challenge to move into a valid
     * access state. The authentication result challenge can be used to present a login form.
     *
     * @param challenge The result challenge
     * @return A give authentication result not authorized with the specified challenge
     */
    public static AuthenticationResult notAuthorized(AuthenticationChallenge challenge) {
        return new Builder(AuthenticationStatus.NOT_AUTHORIZED).challenge(challenge).build();
    }

    /**
     * Creates an authentication result for public resources. The authentication result allows access,
     * but does not provide any {@link Principal}s to determine authorization. Instead, such
     * resources may be flagged as public and not considered for Role-based authorization. Such an
     * instance has a principals of a single {@code oracle.dbtools.auth.principal.AnonymousPrincipal}
     * and {@code status() == PUBLIC}.
     *
     * @return A singleton instance of a public result
     */
    public static AuthenticationResult publicResource() {
        return PUBLIC;
    }

    /**
     * Creates an unknown authentication result with no challenge, which is not valid.
     *
     * @return an unknown instance
     */
    public static AuthenticationResult unknown() {
        return unknown(Challenges.NO_CHALLENGE);
    }

    /**
     * Creates an unknown authentication result with a given challenge, which is not valid.
     *
     * @param challenge The result challenge
     * @return an unknown instance
     */
    public static AuthenticationResult unknown(AuthenticationChallenge challenge) {
        return new Builder(AuthenticationStatus.UNKNOWN).challenge(challenge).build();
    }

    /**
     * Creates a valid authentication result with only {@code Principal}s.
     *
     * @param principals The result principals
     * @return An instances of the valid result with those principals
     */
    public static AuthenticationResult valid(Iterable<Principal> principals) {
        return new Builder(principals).build();
    }

    /**
     * Creates a valid authentication result with only {@code Principal}s.
     *
     * @param principal The result principal
     * @return An instances of the valid result with that principal
     */
    public static AuthenticationResult valid(RoleBasedPrincipal principal) {
        // if this is not a HasRolesPrincipal, then it doesnt allow for extracting roles, so treat
        // is as an endUser - the end client needs to provide party types.
        return new Builder(principal).build();
    }

    /**
     * Start building a valid result, with the given user name.
     *
     * @param name The end user name
     * @return A builder that represents a valid result
     */
    public static Builder valid(String name) {
        // Returns a builder rather than a result, so callers can add roles or set the domain
        // before build(). The end user is the first principal.
        return new Builder(AuthenticationStatus.VALID).add(PRINCIPALS.endUser(name).build());
    }

    /**
     * INVALID and NOT_AUTHORIZED are kept as they are. Any other status with no principals becomes
     * UNKNOWN, so a VALID or PUBLIC result can never be built empty.
     */
    private static AuthenticationStatus status(Collection<Principal> principals,
                                               AuthenticationStatus existing) {
        switch (existing) {
        case INVALID:
        case NOT_AUTHORIZED:
            return existing;
        default:
            return principals.isEmpty() ? AuthenticationStatus.UNKNOWN : existing;
        }
    }

    /**
     * Declared before PUBLIC so it is already set if static initialisation builds results that use
     * it.
     */
    private static final PartyPrincipals PRINCIPALS = PartyPrincipals.instance();
    /**
     * A shared instance, built once. publicResource() returns this same object on every call.
     */
    private static final AuthenticationResult PUBLIC = new Builder(AuthenticationStatus.PUBLIC)
                                                           .add(PartyPrincipals.anonymous())
                                                           .build();

    /**
     * A builder for an {@code AuthenticationResult} class.
     * <p>
     * By default, the status is {@code oracle.dbtools.auth.AuthenticationStatus.VALID} and the challenge is
     * {@code oracle.dbtools.auth.challenges.Challenge.NO_CHALLENGE}
     * </p>
     */
    public static class Builder {

        /**
         * Builds a valid result that has an end user {@code Principal} and {@code Party} principals of role type.
         *
         * @param principals
         */
        public Builder(Iterable<Principal> principals) {
            this(AuthenticationStatus.VALID);
            if (NullOrEmpty.nullOrEmpty(principals)) {
                // A null or empty principals argument gives UNKNOWN, which build() keeps.
                this.status = AuthenticationStatus.UNKNOWN;
            } else {
                // The index counts every principal, including PartyPrincipals. Only a non-party
                // principal at position 0 stays an end user; any later one is turned into a ROLE
                // party.
                int i = 0;
                for (Principal principal : principals) {
                    if (principal instanceof PartyPrincipal) {
                        add((PartyPrincipal)principal);
                    } else {
                        PartyPrincipal p = PartyPrincipals.instance().endUser(principal.getName()).build();
                        if(i != 0) {
                            p = p.modify().partyType(PartyType.ROLE).build();
                        }
                        add(p);
                    }
                    i++;
                }
            }
        }

        /**
         * Builds a valid result that has an end user {@code Principal} and {@code Party} principals of role type.
         *
         * @param principal
         */
        public Builder(RoleBasedPrincipal principal) {
            this(AuthenticationStatus.VALID);

            // A HasRolesPrincipal is split into an identity party and separate role parties. Other
            // principals are added as they are.
            if (principal instanceof HasRolesPrincipal) {
                final PartyPrincipals parties = PartyPrincipals.instance();
                PartyPrincipal identity = parties.builder(principal).build();
                add(identity);

                HasRolesPrincipal roles = (HasRolesPrincipal)principal;
                add(roles.roles());
            } else {
                add(principal);
            }
        }

        /**
         * Goes through the principals constructor, so the status is recomputed rather than copied.
         * For example, modifying the PUBLIC result yields a VALID builder, and an INVALID one,
         * whose principals are empty, yields UNKNOWN.
         */
        Builder(AuthenticationResult existing) {
            this(existing.principals);
            challenge(existing.challenge);
            // The context is copied after the principals, so it survives the rebuild. It is still
            // dropped by build() unless the status ends up VALID or PUBLIC.
            context.putAll(existing.context());
        }

        Builder(AuthenticationStatus status) {
            this.status = status;
            this.context = new LinkedHashMap<String, Object>();
        }

        /**
         * Adds {@code roles} to the principals of the party type parties of role type.
         *
         * @param roles The roles to add
         * @return The builder adding to the roles
         */
        public Builder add(Iterable<String> roles) {
            for (final String role : roles) {
                add(PartyPrincipals.instance().role(role));
            }

            return this;
        }

        /**
         * Adds {@code principal}s to the authentication result. If this builder is not currently
         * representation a VALID or PUBLIC principalResult state, the status of the builder will
         * change to VALID.
         *
         * @param principal The principal to add
         * @return This builder with the principal added
         */
        public Builder add(PartyPrincipal principal) {
            principals.add(principal);
            // Adding any principal moves INVALID, NOT_AUTHORIZED or UNKNOWN to VALID. PUBLIC is
            // kept.
            final boolean updateStatus = (AuthenticationStatus.VALID != status)
                                      && (AuthenticationStatus.PUBLIC != status);
            this.status = updateStatus ? AuthenticationStatus.VALID : this.status;
            return this;
        }

        /**
         * Adds {@code roles} to the principals of the party type parties of role type.
         *
         * @param roles The roles to add
         * @return The builder adding to the roles
         */
        public Builder add(String... roles) {
            return add(Iterables.iterable(roles));
        }

        /**
         * Builds and {@code AuthenticationResult} with the provided status, challenge and
         * principals. This new result is an immutable entity.
         *
         * @return A new principalResult from this builder
         */
        public AuthenticationResult build() {
            final AuthenticationStatus status = AuthenticationResult.status(principals, this.status);
            // Only VALID and PUBLIC results keep principals and context. Any other status gets
            // empty immutable collections, so context set on an invalid builder is dropped.
            final boolean hasPrincipals = (AuthenticationStatus.VALID == status)
                                       || (AuthenticationStatus.PUBLIC == status);
            // Principals and context are copied, so later changes to this builder do not reach the
            // built result.
            return new AuthenticationResult(status,
                                            challenge,
                                            hasPrincipals
                                                    ? Collections.unmodifiableList(new ArrayList<Principal>(principals))
                                                    : Collections.<Principal>emptyList(),
                                            hasPrincipals
                                                    ? Collections.unmodifiableMap(new LinkedHashMap<String, Object>(context))
                                                    : Collections.<String, Object>emptyMap());
        }

        /**
         * Sets the authentication result challenge.
         *
         * @param challenge The authentication scheme/mechanism specific challenge instance.
         * @return This builder with the challenge updated
         */
        public Builder challenge(AuthenticationChallenge challenge) {
            // A null challenge is stored as NO_CHALLENGE, so challenge() on a built result never
            // returns null.
            this.challenge = challenge == null ? Challenges.NO_CHALLENGE : challenge;
            return this;
        }

        /**
         * Adds/removes {@code value}s to the context with {@code name}. If {@code value} is
         * {@code null}, the the {@code name} is removed from the context. If if {@code value} is
         * not {@code null}, then the mapping of {@code name} to {@code value} is updated.
         *
         * @param name The name to associate to value
         * @param value The contextual value
         * @return This builder with updated context
         */
        public Builder context(String name, Object value) {
            // A null value removes the name, so the context never holds null values.
            if (value == null) {
                context.remove(name);
            } else {
                context.put(name, value);
            }
            return this;
        }

        /**
         * Sets the {@code Identity} domain to {@code identityDomain} on the {@code Identity}
         * {@code Principal}.
         * <p>
         * <b>Note:</b> The authentication result is only modified if the builder has at least one
         * {@code Principal} currently. In particular, this can be called before or after calls to
         * {@code add(Iterable)}.
         *
         * @param identityDomain The identity domain for the identity
         * @return This builder with the result domain set
         */
        public Builder identityDomain(IdentityDomain identityDomain) {
            if (!principals.isEmpty()) {
                // modifyIdentity removes the head, and addFirst puts the replacement back at the
                // head, so the identity stays first and the order of the other principals is
                // unchanged.
                this.principals.addFirst(modifyIdentity()
                                             .identityDomain(identityDomain)
                                             .build());
            }

            return this;
        }

        /**
         * Sets the {@code Identity} partyType to {@code partyType} on the {@code Identity}
         * {@code Principal}.
         * <p>
         * <b>Note:</b> The authentication result is only modified if the builder has at least one
         * {@code Principal} currently. In particular, this can be called before or after calls to
         * {@code add(Iterable)}.
         *
         * @param partyType The partyType for the identity
         * @return This builder with the result partyType set
         */
        public Builder partyType(PartyType partyType) {
            if (!principals.isEmpty()) {
                // Same head replacement as identityDomain. With no principals it does nothing,
                // because removeFirst on an empty deque would throw.
                this.principals.addFirst(modifyIdentity()
                                             .partyType(partyType)
                                             .build());
            }

            return this;
        }

        /**
         * Removes {@code roles} from the principals of the party type parties of role type.
         *
         * @param roles The roles to remove
         * @return The builder with the roles removed
         */
        public Builder remove(Iterable<String> roles) {
            // Only PartyPrincipals of type ROLE are removed, matched by exact, case-sensitive
            // name. End users and non-party principals are never removed.
            for (final Iterator<Principal> iter = principals.iterator(); iter.hasNext();) {
                final Principal p = iter.next();
                if (p instanceof PartyPrincipal) {
                    final PartyPrincipal pp = (PartyPrincipal)p;
                    if (pp.partyType() == PartyType.ROLE) {
                        for (final String role : roles) {
                            if (pp.getName().equals(role)) {
                                iter.remove();
                                // One match is enough to remove this principal, so the remaining
                                // role names are not checked against it.
                                break;
                            }
                        }
                    }
                }
            }

            return this;
        }

        /**
         * Removes {@code roles} from the principals of the party type parties of role type.
         *
         * @param roles The roles to remove
         * @return The builder with the roles removed
         */
        public Builder remove(String... roles) {
            return remove(Iterables.iterable(roles));
        }

        /**
         * Assumes the first principal is the identity. Callers check that the deque is not empty
         * before calling.
         */
        private PartyPrincipal.Builder modifyIdentity() {
            final Principal existing = principals.removeFirst();
            final PartyPrincipal.Builder modified = PRINCIPALS.builder(existing);
            return modified;
        }

        private final Map<String, Object> context;
        private final Deque<Principal> principals = new ArrayDeque<Principal>();
        private AuthenticationStatus status;
        private AuthenticationChallenge challenge = Challenges.NO_CHALLENGE;
    }
}
