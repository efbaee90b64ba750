package oracle.dbtools.auth.privileges;

import java.util.Arrays;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * The constraint of a privilege described by a {@link Privilege}: met by a user in one of its
 * roles.
 */
public class AnnotationPrivilegeConstraint extends PrivilegeConstraintImpl {

	/**
	 * The annotation's role array is copied by the superclass constructor, so roles are fixed
	 * here.
	 */
	public AnnotationPrivilegeConstraint(Privilege privilege, AuthenticationChallenge[] challenges) {
		super(privilege.name(), Arrays.asList(privilege.roles()), challenges);
	}
}
