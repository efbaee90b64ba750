package oracle.dbtools.auth.privileges.builtin;

import java.util.Collections;

import oracle.dbtools.auth.privileges.PrivilegeConstraint;
import oracle.dbtools.auth.privileges.PrivilegeConstraintImpl;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The built-in privilege named by its class name, required by the services that work on a
 * schema's REST resources and SQL (e.g. REST-enabled SQL): held by the role SQL Developer, which a
 * file user may be given and a database user gets by signing in to its schema enabled for REST.
 */
@Provides(PrivilegeConstraint.class)
@ApplicationScoped
public final class ResourceModules extends PrivilegeConstraintImpl {

    /**
     * A user without the exact role "SQL Developer" fails this privilege. Moving or renaming the
     * class changes the privilege name.
     */
    public ResourceModules() {
        super(ResourceModules.class.getName(), Collections.singletonList("SQL Developer"), null);
    }
}
