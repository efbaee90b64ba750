package oracle.dbtools.auth.privileges.builtin;

import java.util.Collections;

import oracle.dbtools.auth.privileges.PrivilegeConstraint;
import oracle.dbtools.auth.privileges.PrivilegeConstraintImpl;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The built-in privilege named by its class name: held by every signed-in user.
 */
@Provides(PrivilegeConstraint.class)
@ApplicationScoped
public final class Authenticated extends PrivilegeConstraintImpl {

    /**
     * With no roles, any signed-in user satisfies it. The null challenges become an empty list.
     * The name is the fully qualified class name, so moving the class renames the privilege.
     */
    public Authenticated() {
        super(Authenticated.class.getName(), Collections.emptyList(), null);
    }
}
