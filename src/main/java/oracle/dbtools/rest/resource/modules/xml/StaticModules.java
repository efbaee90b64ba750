/*
 * Builds the application's resource module set from two sources: first the module paths each
 * registered API description lists, then the module paths collected from enabled static manifests.
 * Both sources go through add(). It resolves the path to a class loader resource and streams it
 * into the shared set builder, tagged with the API description, or with null for manifest modules.
 * The set is built once, after both loops finish.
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
public class StaticModules {
  
  private final XMLResourceModuleSet metadata;
  
  @Inject
  StaticModules(Log log, 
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
    Iterator<String> names = apiDescriptions.names().iterator(); 
    XMLResourceModuleSet.Builder metadata = new XMLResourceModuleSet.Builder(deps);
    while(names.hasNext()) {
      String pluginName = names.next();
      APIDescription api = apiDescriptions.api(pluginName);
      Iterator<String> modulePaths = api.modulePaths().iterator();
      while(modulePaths.hasNext()) {
        String modulePath = modulePaths.next();
        // API-listed modules are added before any manifest module, so the builder receives them in
        // that order.
        add(metadata, modulePath, log, classLoaderResources, api);
      }
    }
    Iterator<String> modulePaths = manifests.modules().iterator();
    while(modulePaths.hasNext()) {
      String modulePath = modulePaths.next();
      // Manifest modules have no owning API, so null is passed as the description.
      add(metadata, modulePath, log, classLoaderResources, null);
    }
    this.metadata = metadata.build();
  }
  
  /**
   * A missing resource only logs a warning, naming the API when one is given; a missing manifest
   * path, for example, logs just the path. Any Throwable during reading is logged and swallowed so
   * the caller's loops continue.
   */
  protected void add(XMLResourceModuleSet.Builder moduleMetadata, String modulePath, Log log, ClassLoaderResources classLoaderResources, APIDescription api) {
    Resource moduleResource = classLoaderResources.get(modulePath);
    if (moduleResource == null) {
      String msg = "failed to locate module: "+modulePath;
      if (api != null) {
        msg+=" for API: "+api.name();
      }
      log.warning(msg);
    } else {
      try (InputStream in = moduleResource.inputStream()) {
        moduleMetadata.add(api, in, log);              
      } catch (Throwable e) {
        log.severe("Error occurred reading: "+modulePath);
        log.severe(e);
      }
    } 
  }
  
  XMLResourceModuleSet metadata() {
    return metadata;
  }
}
