package oracle.dbtools.http.auth;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * The constraint found for the paths of a pattern, which may be kept for later requests of those
 * paths.
 */
public final class CacheablePrivilegeConstraint implements AuthorizationConstraint {

	/**
	 * The pattern is kept with the constraint so the decision can be tied to the paths it covers.
	 * The check itself is only delegated.
	 */
	public CacheablePrivilegeConstraint(RoutePattern pattern, AuthorizationConstraint constraint) {
		this.pattern = pattern;
		this.constraint = constraint;
	}

	public RoutePattern pattern() {
		return pattern;
	}

	public AuthorizationConstraint constraint() {
		return constraint;
	}

	@Override
	public boolean isSatisfiedBy(HttpServletRequest request) {
		return constraint.isSatisfiedBy(request);
	}

	@Override
	public String toString() {
		// This prints as "pattern: constraint".
		return pattern + ": " + constraint;
	}

	private final AuthorizationConstraint constraint;
	private final RoutePattern pattern;
}
