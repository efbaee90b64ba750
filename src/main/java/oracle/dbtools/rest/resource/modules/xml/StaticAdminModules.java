/*
 * Loads the admin resource modules named by every registered API description from the class path
 * and keeps them as one module set, built once for the application. For each API it resolves each
 * admin module path to a class loader resource and feeds the resource's stream, together with that
 * API, to the set builder. A path that cannot be found only logs a warning. Any failure while
 * reading one module is logged as severe and skipped, so the remaining modules still load.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.InputStream;
import java.util.Iterator;

import javax.inject.Inject;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIDescriptions;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

@Provides
@ApplicationScoped
public class StaticAdminModules {
  
  /**
   * Built once in the constructor and never reassigned; metadata() hands out this same instance.
   */
  private final XMLResourceModuleSet metadata;
  
  @Inject
  StaticAdminModules(Log log, 
      StaticManifests manifests, 
      ClassLoaderResources classLoaderResources, 
      XMLResourceModules modules, 
      PathTemplates uriTemplates, 
      ResourceModulePatterns routes, 
      JDBCDispatchHooks hooks,
      StaticPrivileges privileges, 
      ResourceGenerators resourceGenerators, 
      APIDescriptions apiDescriptions) {
    
    XMLResourceModuleSet.Dependencies deps = new XMLResourceModuleSet.Dependencies(
            modules, uriTemplates, routes, hooks, privileges, resourceGenerators);
    
    XMLResourceModuleSet.Builder metadata = new XMLResourceModuleSet.Builder(deps);
    Iterator<String> names = apiDescriptions.names().iterator();
    while(names.hasNext()) {
      String pluginName = names.next();
      APIDescription api = apiDescriptions.api(pluginName);
      Iterator<String> modulePaths = api.adminModulePaths().iterator();
      while(modulePaths.hasNext()) {
        String modulePath = modulePaths.next();
        Resource moduleResource = classLoaderResources.get(modulePath);
        if (moduleResource == null) {
          log.warning("failed to locate module: "+modulePath+" for API: "+pluginName);
        } else {
          // Catching Throwable, not just IOException, keeps a module that fails to parse from
          // aborting construction of the whole set.
          try (InputStream in = moduleResource.inputStream()) {
            metadata.add(api, in, log);              
          } catch (Throwable e) {
            log.severe("Error occurred reading: "+modulePath);
            log.severe(e);
          }
        }
      }
    }
    this.metadata = metadata.build();
  }
  
  XMLResourceModuleSet metadata() {
    return metadata;
  }
}
