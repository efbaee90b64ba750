package oracle.dbtools.plugin.api.security;

import javax.servlet.http.HttpServletRequest;

/**
 * A condition a request must meet to reach a resource.
 */
public interface AuthorizationConstraint {
	/**
	 * @param request the request, already signed in: its user principal and roles are the user's
	 * @return true when the request meets the condition
	 */
	boolean isSatisfiedBy(HttpServletRequest request);
}
