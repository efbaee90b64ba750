package oracle.dbtools.instanceapi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthMessages;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * Met by requests to the Instance REST APIs whose header {@code instance.api.header} carries the
 * token {@code instance.api.token} (see {@link InstanceAPISettings}).
 */
@Provides(InstanceTokenAuthorizationConstraint.class)
public class InstanceTokenAuthorizationConstraint implements AuthorizationConstraint {

	@Inject
	public InstanceTokenAuthorizationConstraint(@Named("instance.api.header") String header,
			@Named("instance.api.token") String token) {
		this.header = header;
		this.token = token;
	}

	@Override
	public boolean isSatisfiedBy(HttpServletRequest request) {
		String value = request.getHeader(header);
		// MessageDigest.isEqual takes the same time wherever the bytes first differ, so the
		// response time does not show how much of the token matched. A request without the header
		// never meets the constraint.
		return value != null && MessageDigest.isEqual(value.getBytes(StandardCharsets.UTF_8),
				token.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @param request the request
	 * @throws UnauthorizedException when the request does not carry the token
	 */
	public void authorize(HttpServletRequest request) {
		if (!isSatisfiedBy(request)) {
			// The reason names only the header, so the token value never appears in the error.
			throw new UnauthorizedException(null,
					new Reason[] { Reason.reason(header, AuthMessages.from(AuthMessages.NOT_AUTHORIZED)) });
		}
	}

	@Override
	public String toString() {
		// Only the header name is shown, so logging the constraint never prints the token.
		return header;
	}

	private final String header;
	private final String token;
}
