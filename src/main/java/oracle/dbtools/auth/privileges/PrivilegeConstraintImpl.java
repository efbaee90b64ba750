package oracle.dbtools.auth.privileges;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * A {@link PrivilegeConstraint} with fixed name and roles.
 */
public class PrivilegeConstraintImpl implements PrivilegeConstraint {

    /**
     * @param name       the privilege name
     * @param roles      the roles that satisfy it
     * @param challenges the challenges offered to a client that does not satisfy it
     */
    public PrivilegeConstraintImpl(String name, Iterable<String> roles, AuthenticationChallenge[] challenges) {
        this.name = name;
        // Copied into an unmodifiable list, so later changes to the caller's iterable cannot
        // change this privilege or its equality.
        List<String> copy = new ArrayList<>();
        roles.forEach(copy::add);
        this.roles = Collections.unmodifiableList(copy);
        // A null array becomes an empty list. The array is cloned, so later writes to the caller's
        // array are not seen.
        this.challenges = challenges == null ? Collections.emptyList() : Arrays.asList(challenges.clone());
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Iterable<String> roles() {
        return roles;
    }

    public Iterable<AuthenticationChallenge> challenges() {
        return challenges;
    }

    /**
     * Compares name and roles only; challenges and subclass are ignored. Needs a non-null name, as
     * does hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PrivilegeConstraintImpl && name.equals(((PrivilegeConstraintImpl) obj).name)
                && roles.equals(((PrivilegeConstraintImpl) obj).roles);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: both use only name and roles, in list order.
        return 31 * name.hashCode() + roles.hashCode();
    }

    @Override
    public String toString() {
        // e.g. "oracle.dbtools.auth.privileges.builtin.Configurations[Listener Administrator]".
        return name + roles;
    }

    private final String name;
    private final List<String> roles;
    private final List<AuthenticationChallenge> challenges;
}
