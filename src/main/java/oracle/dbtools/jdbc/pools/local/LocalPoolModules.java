/*
 * Builds one pool's REST module set by reading each *.xml file in the pool's metadata/modules/
 * folder, with module privileges taken from the supplied LocalPoolPrivileges. A file that fails to
 * load is logged and skipped, so the other files still load. If the folder is missing, the set is
 * built from no files.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.jdbc.pools.JDBCPoolModules;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModuleSet;

class LocalPoolModules implements JDBCPoolModules {

    private final XMLResourceModuleSet modules;
    
    LocalPoolModules(Log log, XMLResourceModuleSet.Dependencies deps, LocalPoolPrivileges privileges, Path folder) {
        final XMLResourceModuleSet.Builder modules = new XMLResourceModuleSet.Builder(deps)
                .modulePrivileges(privileges);

        // Go through and add the modules
        final Path metadataFolder = folder.resolve("metadata/modules/");
        if (Files.exists(metadataFolder)) {
            try ( final DirectoryStream<Path> children = Files.newDirectoryStream(metadataFolder, "*.xml")) {
                for (final Path child : children) {
                    try (InputStream in = Files.newInputStream(child)) {
                        modules.add(in, log);
                    }
                    catch (Throwable e) {
                        log.severe("Error occurred reading: " + child.toString());
                        log.severe(e); // eat full stack trace
                    }
                }

            }
            catch (IOException e) {
                // If listing the folder fails partway, the modules added so far are kept.
                log.severe(e); // eat full stack trace
            }
        }
        else{
            log.finer(metadataFolder.toString() + " does not exist");
        }
            
        // Runs on every path, so metadata() never returns null.
        this.modules = modules.build(); 
    }
    
    @Override
    public XMLResourceModuleSet metadata() {
        return this.modules;
    }
}
