package oracle.dbtools.auth.privileges;

import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * A privilege that end users are asked to grant, with the label and description shown to them.
 */
public class EndUserAuthorizationConstraintImpl extends PrivilegeConstraintImpl {

	/**
	 * label and description play no part in equals or hashCode. Two constraints with the same name
	 * and roles are equal whatever they show users.
	 */
	public EndUserAuthorizationConstraintImpl(String name, Iterable<String> roles, Translatable label,
			Translatable description, AuthenticationChallenge[] challenges) {
		super(name, roles, challenges);
		this.label = label;
		this.description = description;
	}

	public Translatable label() {
		return label;
	}

	public Translatable description() {
		return description;
	}

	private final Translatable description;
	private final Translatable label;
}
