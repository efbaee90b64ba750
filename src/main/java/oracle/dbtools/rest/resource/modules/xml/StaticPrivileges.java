/*
 * Loads privilege definitions from JSON resources and answers authorization questions from the
 * resulting privilege set. Paths come first from each registered API description's privilege list,
 * added together with that API. They then come from the privilege paths of enabled static
 * manifests, added without an API. The built set is held for the application's life, and the three
 * query methods hand the request or module name straight to it. The class is provided both as a
 * HasAuthorizationMappings source and under its own type, and the static module loaders take it as
 * a dependency.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIDescriptions;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.rest.resource.privileges.json.JSONPrivilegeSet;

@Provides(value={HasAuthorizationMappings.class, StaticPrivileges.class})
@ApplicationScoped
public class StaticPrivileges implements HasAuthorizationMappings, ModulePrivileges {
  
  private final JSONPrivilegeSet privileges;
  
  @Inject
  StaticPrivileges(Log log, 
      StaticManifests manifests, 
      ClassLoaderResources classLoaderResources,
      JSONObjects json,
      AuthorizationConstraints auth,
      APIDescriptions apiDescriptions) {
    
    JSONPrivilegeSet.Dependencies deps = new JSONPrivilegeSet.Dependencies(json, auth, log);
    JSONPrivilegeSet.Builder privileges = new JSONPrivilegeSet.Builder(deps);
    Iterator<String> names = apiDescriptions.names().iterator(); 
    while(names.hasNext()) {
      String pluginName = names.next();
      APIDescription api = apiDescriptions.api(pluginName);
      Iterator<String> privilegePaths = api.privilegePaths().iterator();
      while(privilegePaths.hasNext()) {
        String privilegePath = privilegePaths.next();
        Resource privilegeResource = classLoaderResources.get(privilegePath);
        if (privilegeResource == null) {
          log.warning("failed to locate module: "+privilegePath);
        } else {
          // Only IOException is caught while reading a privilege file, so an unchecked error
          // thrown by the builder propagates out of this constructor, unlike the module loaders,
          // which catch Throwable.
          try (InputStream in = privilegeResource.inputStream()) {
            privileges.add(api, in);              
          } catch (IOException e) {
            log.severe(e);
          }
        }
      }
    }
    Iterator<String> privilegePaths = manifests.privileges().iterator();
    while(privilegePaths.hasNext()) {
      String privilegePath = privilegePaths.next();
      Resource privilegeResource = classLoaderResources.get(privilegePath);
      if (privilegeResource == null) {
        log.warning("failed to locate privilege: "+privilegePath);
      } else {
        try (InputStream in = privilegeResource.inputStream()) {
          // Manifest privileges carry no API description, so the single-argument add is used.
          privileges.add(in);              
        } catch (IOException e) {
          log.severe(e);
        }
      }
    }
    this.privileges = privileges.build();
  }
  
  @Override
  public AuthorizationConstraint authorizationConstraint(HttpServletRequest request) {
    return privileges.authorizationConstraint(request);
  }
  
  public AuthorizationMappings mappings() {
    return privileges.mappings();
  }
  
  @Override
  public String modulePrivilege(String moduleName) {
    return privileges.modulePrivilege(moduleName);
  }

}
