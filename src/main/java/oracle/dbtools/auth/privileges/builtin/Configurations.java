package oracle.dbtools.auth.privileges.builtin;

import java.util.Collections;

import oracle.dbtools.auth.privileges.PrivilegeConstraint;
import oracle.dbtools.auth.privileges.PrivilegeConstraintImpl;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The built-in privilege named by its class name, required by the services that administer this
 * program and its pools: held by the role Listener Administrator.
 */
@Provides(PrivilegeConstraint.class)
@ApplicationScoped
public final class Configurations extends PrivilegeConstraintImpl {

    /**
     * The role is matched by exact string through isUserInRole. The privilege name follows the
     * class's fully qualified name.
     */
    public Configurations() {
        super(Configurations.class.getName(), Collections.singletonList("Listener Administrator"), null);
    }
}
