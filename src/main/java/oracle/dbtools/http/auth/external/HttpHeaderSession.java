package oracle.dbtools.http.auth.external;

import java.util.logging.Level;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.cors.CrossOriginRequests;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A class that resolves a principal from a user identified by a header from a
 * trusted network boundary.
 *
 */
@Provides()
public class HttpHeaderSession implements ExternalSessionVerifier {

	private final CrossOriginRequests cors;

	private final ExternalSessionCrossOriginSharingConstraints crossOriginSharingConstraints;

	private final Log log;

	private final RoleBasedPrincipals principals;

	private final String rolesHeader;

	private final String unauthenticatedUser;

	private final String userHeader;

	/**
	 * Creates the verifier from already resolved settings.
	 */
	HttpHeaderSession(Log log, RoleBasedPrincipals principals, CrossOriginRequests cors, String userHeader,
			String rolesHeader, ExternalSessionCrossOriginSharingConstraints crossOriginSharingConstraints,
			String unauthenticatedUser) {
		this.log = log;
		this.principals = principals;
		this.cors = cors;
		this.userHeader = userHeader;
		this.rolesHeader = rolesHeader;
		this.crossOriginSharingConstraints = crossOriginSharingConstraints;
		this.unauthenticatedUser = unauthenticatedUser;
	}

	/**
	 * Settings are injected here and the trusted origins are parsed once, before the other
	 * constructor is called.
	 */
	@Inject
	HttpHeaderSession(Log log, RoleBasedPrincipals principals, CrossOriginRequests cors,
	/// Optional name of an http header holding the user to sign in.
	/// Only trusted network sources should be able to set this header.
	@Optional @Named("security.externalUserHeader") String userHeader,
	/// Optional name of an http header holding a comma-separated list of roles for the user.
	/// Only trusted network sources should be able to set this header.
	@Optional @Named("security.externalRolesHeader") String rolesHeader,
	/// Comma-separated list of origins from which requests may be authenticated by the headers above.
	@Optional @Named("security.externalSessionTrustedOrigins") String allowedOrigins,
	/// Optional user name that marks a request as not authenticated.
	@Optional @Named("security.externalUnauthenticatedUser") String unauthenticatedUser) {

		this(log, principals, cors, userHeader, rolesHeader, crossOriginSharingConstraints(allowedOrigins),
				unauthenticatedUser);
	}

	public RoleBasedPrincipal externalPrincipal(HttpServletRequest request) {
		// With no user header configured, this verifier never yields a principal.
		if (!NullOrEmpty.nullOrEmpty(userHeader)) {
			String user = request.getHeader(userHeader);
			// An absent or empty header, or the configured unauthenticated user name, yields null.
			// If no such name is configured, equals(null) is false and any non-empty user is
			// accepted.
			if (!NullOrEmpty.nullOrEmpty(user) && !user.equals(unauthenticatedUser)) {
				// Without a roles header setting, the principal carries no roles.
				String[] roles = new String[] {};
				if (!NullOrEmpty.nullOrEmpty(rolesHeader)) {
					String text = request.getHeader(rolesHeader);
					roles = Text.commaDelimited(text);
				}
				// The origin is checked before any principal is built. A forbidden origin returns
				// null rather than failing, so the request goes on unauthenticated.
				try {
					cors.validateRequest(crossOriginSharingConstraints, request);
					RoleBasedPrincipal principal = principals.builder(user).add(roles).build();
					// The guard skips building the message string when FINE logging is off.
					if (log.isLoggable(Level.FINE)) {
						log.fine("Authenticated external user as: " + principal);
					}
					return principal;
				} catch (ForbiddenException e) {
					log.fine("Not authenticating external user: " + user + " because "
							+ "the request origin is not a member of the trusted origins specified by the "
							+ "security.externalSessionTrustedOrigins setting");
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Parses the comma-separated origin list into the constraints passed to cors.validateRequest.
	 */
	private static final ExternalSessionCrossOriginSharingConstraints crossOriginSharingConstraints(
			String allowedOrigins) {
		return new ExternalSessionCrossOriginSharingConstraints(Text.commaDelimited(allowedOrigins));
	}
}
