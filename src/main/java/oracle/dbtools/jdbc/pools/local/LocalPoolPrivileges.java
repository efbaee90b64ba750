/*
 * Loads a pool's privilege definitions from the *.json files in its metadata/privileges/ folder
 * into a JSONPrivilegeSet. Authorization constraints, mappings and module privilege lookups are
 * then answered by that set. A missing folder or an unreadable file is logged, not thrown.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.jdbc.pools.JDBCPoolPrivileges;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.rest.resource.privileges.json.JSONPrivilegeSet;

class LocalPoolPrivileges implements JDBCPoolPrivileges {

    private final JSONPrivilegeSet privileges;
    
    public LocalPoolPrivileges(Log log, JSONPrivilegeSet.Dependencies deps, Path poolFolder) {
        final JSONPrivilegeSet.Builder privileges = new JSONPrivilegeSet.Builder(deps);
        final Path privilegesFolder = poolFolder.resolve("metadata/privileges/");
     
        if (Files.exists(privilegesFolder)) {
            try ( final DirectoryStream<Path> children = Files.newDirectoryStream(privilegesFolder, "*.json")){
                for (final Path child: children) {
                    try (InputStream in = Files.newInputStream(child)) {
                        privileges.add(in);
                    }
                    catch (IOException e) {
                        log.severe(e); // eat full stack trace
                    }
                }

            }
            catch (IOException e) {
                log.severe(e); // eat full stack trace
            }
        }
        else {
            log.finer(privilegesFolder.toString() + " does not exist");
        }
        
        // Built even when the folder is missing or listing it failed, so lookups then run against
        // whatever was added, possibly nothing.
        this.privileges = privileges.build();
    }
    
    @Override
    public AuthorizationConstraint authorizationConstraint(HttpServletRequest request) {
        return this.privileges.authorizationConstraint(request);
    }

    @Override
    public AuthorizationMappings mappings() {
        return this.privileges.mappings();
    }

    @Override
    public String modulePrivilege(String moduleName) {
        return this.privileges.modulePrivilege(moduleName);
    }
}
