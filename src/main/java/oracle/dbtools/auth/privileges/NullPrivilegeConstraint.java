package oracle.dbtools.auth.privileges;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * The constraint of a path that no privilege protects: every request meets it.
 */
public final class NullPrivilegeConstraint implements AuthorizationConstraint {

	private NullPrivilegeConstraint() {
	}

	public static NullPrivilegeConstraint instance() {
		return INSTANCE;
	}

	/**
	 * Returns true even with no signed-in user, unlike PrivilegeConstraint, which requires a user
	 * principal.
	 */
	@Override
	public boolean isSatisfiedBy(HttpServletRequest request) {
		return true;
	}

	private static final NullPrivilegeConstraint INSTANCE = new NullPrivilegeConstraint();
}
