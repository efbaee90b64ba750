package oracle.dbtools.http.auth;

import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.dbtools.auth.AuthMessages;
import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.auth.privileges.PrivilegeConstraint;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.auth.external.ExternalSessionVerifier;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.http.settings.HttpSettings;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Signs requests in and checks their authorization constraints; the dispatcher calls
 * {@link #authorize(HttpServletRequest, Iterable)} for every request it dispatches.
 * <p>
 * A request is signed in by the first {@link ExternalSessionVerifier} that finds a user in it
 * (e.g. the trusted headers of {@link oracle.dbtools.http.auth.external.HttpHeaderSession}),
 * else by HTTP Basic credentials that an {@link Authenticator} accepts (e.g. the users of the
 * credentials file). Credentials that an authenticator refuses end the request with 401.
 */
@Provides
@ApplicationScoped
public class AuthorizationConstraints {

    /**
     * A null or empty realm falls back to "Users" for the Basic challenge sent with every 401.
     */
    @Inject
    AuthorizationConstraints(Log log, RoleBasedPrincipals principals, Iterable<ExternalSessionVerifier> verifiers,
            Iterable<Authenticator> authenticators, Iterable<PrivilegeConstraint> builtIn,
            @Optional @Named(HttpSettings.BASIC_REALM) String realm) {
        this.log = log;
        this.builtIn = builtIn;
        this.principals = principals;
        this.verifiers = verifiers;
        this.authenticators = authenticators;
        this.challenge = Challenges.basic(realm == null || realm.isEmpty() ? DEFAULT_REALM : realm);
    }

    public AuthorizationMappings.Builder mappingsBuilder() {
        return new AuthorizationMappings.Builder();
    }

    /**
     * @param name a privilege name
     * @return a constraint met as the privilege of that name, found among the request's
     *         authorization mappings, else among the provided (built-in) privileges, is met; when
     *         there is none, by any signed-in user
     */
    public AuthorizationConstraint privilege(String name) {
        return new AuthorizationConstraint() {
            @Override
            public boolean isSatisfiedBy(HttpServletRequest request) {
                // The request's own mappings are searched before the built-in privileges, so a
                // mapped privilege of the same name overrides a built-in one. The first name match
                // decides, and no further constraint of that name is tried.
                for (HasAuthorizationMappings mappings : mappings(request)) {
                    for (AuthorizationConstraint c : mappings.mappings().constraints().keySet()) {
                        if (c instanceof PrivilegeConstraint && name.equals(((PrivilegeConstraint) c).name())) {
                            return c.isSatisfiedBy(request);
                        }
                    }
                }
                for (PrivilegeConstraint c : builtIn) {
                    if (name.equals(c.name())) {
                        return c.isSatisfiedBy(request);
                    }
                }
                // A privilege named nowhere only requires a signed-in user, so this constraint
                // must be checked on the signed-in request.
                return request.getUserPrincipal() != null;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    /**
     * Signs the request in and checks the constraints: those required, and the one protecting
     * the request's path in each authorization mapping of its services.
     *
     * @param request  the request
     * @param required the constraints the resource requires
     * @return the request, signed in: getUserPrincipal(), getRemoteUser() and isUserInRole()
     *         answer for the user
     * @throws UnauthorizedException when credentials are refused, or nobody is signed in and a
     *                               constraint is not met
     * @throws ForbiddenException    when the user signed in does not meet a constraint
     */
    public HttpServletRequest authorize(HttpServletRequest request, Iterable<AuthorizationConstraint> required) {
        // Sign-in comes first, so every constraint, including the mappings' path constraints, sees
        // the signed-in user.
        HttpServletRequest signedIn = signIn(request);
        // The required constraints come first and the mapping constraints follow. With no
        // constraints at all the request passes, signed in or not.
        List<AuthorizationConstraint> constraints = new ArrayList<>();
        required.forEach(constraints::add);
        for (HasAuthorizationMappings mappings : mappings(request)) {
            AuthorizationConstraint constraint = mappings.authorizationConstraint(signedIn);
            if (constraint != null) {
                constraints.add(constraint);
            }
        }
        // The first unmet constraint ends the request, and later ones are not checked.
        for (AuthorizationConstraint constraint : constraints) {
            if (!constraint.isSatisfiedBy(signedIn)) {
                log.fine("Not authorized by " + constraint + ": " + signedIn.getRemoteUser());
                // With nobody signed in, a 401 carrying the Basic challenge lets the client send
                // credentials. A known user who fails a constraint gets 403 instead.
                if (signedIn.getUserPrincipal() == null) {
                    throw new UnauthorizedException(challenge,
                            new Reason[] { Reason.reason(null, AuthMessages.from(AuthMessages.NOT_AUTHORIZED)) });
                }
                throw new ForbiddenException(Reason.reason(null, AuthMessages.from(AuthMessages.NOT_AUTHORIZED)));
            }
        }
        return signedIn;
    }

    private HttpServletRequest signIn(HttpServletRequest request) {
        // A request already signed in, for example one that has been through authorize, is
        // returned as is rather than signed in again.
        if (request.getUserPrincipal() instanceof RoleBasedPrincipal) {
            return request;
        }
        // External sessions take precedence over an Authorization header. The first verifier that
        // finds a user signs the request in, and the auth type is left null.
        for (ExternalSessionVerifier verifier : verifiers) {
            RoleBasedPrincipal principal = verifier.externalPrincipal(request);
            if (principal != null) {
                return new SignedInRequest(request, principal, null);
            }
        }
        String authorization = request.getHeader(HttpHeader.AUTHORIZATION.text());
        // The scheme is matched case-insensitively and must be followed by a space. Any other
        // scheme, or no header, leaves the request anonymous for the constraints to judge.
        if (authorization == null || !authorization.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
            return request;
        }
        String credentials;
        try {
            // Malformed Base64 is answered with 401 rather than with an anonymous request.
            credentials = new String(Base64.getDecoder().decode(authorization.substring(BASIC.length()).trim()),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw invalidCredentials();
        }
        // The split is at the first colon, so a user name cannot hold a colon but a password can:
        // "alice:pa:ss" gives "alice" and "pa:ss". No colon at all gives 401.
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            throw invalidCredentials();
        }
        CallbackHandler handler = handler(request, credentials.substring(0, colon),
                credentials.substring(colon + 1).toCharArray());
        // VALID signs the request in. INVALID or NOT_AUTHORIZED ends it with 401 without asking
        // later authenticators. Any other status passes to the next one, and if none decides, the
        // request continues anonymous.
        for (Authenticator authenticator : authenticators) {
            AuthenticationResult result = authenticator.authenticate(handler);
            switch (result.status()) {
            case VALID:
                return new SignedInRequest(request, principal(result), HttpServletRequest.BASIC_AUTH);
            case INVALID:
            case NOT_AUTHORIZED:
                log.fine("Sign-in refused: " + credentials.substring(0, colon) + " " + result.status());
                throw invalidCredentials();
            default:
                break;
            }
        }
        return request;
    }

    private UnauthorizedException invalidCredentials() {
        return new UnauthorizedException(challenge,
                new Reason[] { Reason.reason(null, AuthMessages.from(AuthMessages.INVALID_CREDENTIALS)) });
    }

    /**
     * The first principal is the user; the role parties are its roles.
     */
    private RoleBasedPrincipal principal(AuthenticationResult result) {
        RoleBasedPrincipal.Builder principal = null;
        // Principals after the first that are not role parties are ignored.
        for (Principal p : result) {
            if (principal == null) {
                principal = principals.builder(p.getName());
            } else if (p instanceof PartyPrincipal && ((PartyPrincipal) p).partyType() == PartyType.ROLE) {
                principal.add(p.getName());
            }
        }
        return principal.build();
    }

    /**
     * @return the request's own authorization mappings (its pool's, its schema's) and those that
     *         the program provides (the class path's privileges)
     */
    private static Iterable<HasAuthorizationMappings> mappings(HttpServletRequest request) {
        Services services = ServletRequests.getInstance().services(request);
        List<HasAuthorizationMappings> all = new ArrayList<>();
        if (services != null) {
            // Both acquisitions go into one list in this order. privilege() takes the first name
            // match, so mappings from the first call win. A request without services has no
            // mappings.
            services.acquireAll(TypeQualifier.provides(HasAuthorizationMappings.class), true).forEach(all::add);
            services.acquireAll(TypeQualifier.provides(HasAuthorizationMappings.class), false).forEach(all::add);
        }
        return all;
    }

    private static CallbackHandler handler(HttpServletRequest request, String name, char[] password) {
        // The handler supplies the name, the password and the request. An identity domain callback
        // is left unanswered, and any other callback fails with UnsupportedCallbackException.
        return callbacks -> {
            for (Callback callback : callbacks) {
                if (callback instanceof NameCallback) {
                    ((NameCallback) callback).setName(name);
                } else if (callback instanceof PasswordCallback) {
                    ((PasswordCallback) callback).setPassword(password);
                } else if (callback instanceof HttpServletRequestCallback) {
                    ((HttpServletRequestCallback) callback).setRequest(request);
                } else if (!(callback instanceof oracle.dbtools.auth.domain.IdentityDomainCallback)) {
                    throw new UnsupportedCallbackException(callback);
                }
            }
        };
    }

    /**
     * A request answering for its signed-in user.
     */
    private static final class SignedInRequest extends HttpServletRequestWrapper {
        /**
         * authType is null for external sessions and BASIC_AUTH for Basic sign-in.
         */
        SignedInRequest(HttpServletRequest request, RoleBasedPrincipal principal, String authType) {
            super(request);
            this.principal = principal;
            this.authType = authType;
        }

        @Override
        public Principal getUserPrincipal() {
            return principal;
        }

        @Override
        public String getRemoteUser() {
            return principal.getName();
        }

        @Override
        public boolean isUserInRole(String role) {
            return principal.isInRole(role);
        }

        @Override
        public String getAuthType() {
            return authType;
        }

        private final RoleBasedPrincipal principal;
        private final String authType;
    }

    private static final String BASIC = "Basic ";
    private static final String DEFAULT_REALM = "Users";
    private final Log log;
    private final RoleBasedPrincipals principals;
    private final Iterable<ExternalSessionVerifier> verifiers;
    private final Iterable<Authenticator> authenticators;
    private final Iterable<PrivilegeConstraint> builtIn;
    private final AuthenticationChallenge challenge;
}
