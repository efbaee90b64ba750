/*
 * Builds ResourceModuleDelegate instances from resource module documents loaded through
 * ClassLoaderResources. The constructor packs the injected collaborators into one
 * XMLResourceModuleSet.Dependencies that every delegate shares. using() reads each named resource,
 * matches it to the API description that lists its path, and adds both to a single builder.
 */
package oracle.dbtools.rest.resource.modules;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIDescriptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModuleSet;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModules;

@Provides
public class ResourceModuleDelegates {
    
    private final DispatchableServletDependencies dispatchableDependencies;
    private final XMLResourceModuleSet.Dependencies resourceModuleDependencies;
    private final ClassLoaderResources resources;
    private final APIDescriptions apiDescriptions;
    
    @Inject
    public ResourceModuleDelegates(XMLResourceModules modules, PathTemplates pathTemplates, ResourceModulePatterns routes, JDBCDispatchHooks hooks,
                                   ResourceGenerators resourceGenerators, DispatchableServletDependencies dispatchableDependencies, 
                                   ClassLoaderResources resources, APIDescriptions apiDescriptions) {
        // The fifth dependency is passed as null; the other collaborators are shared by every
        // delegate built here.
        this.resourceModuleDependencies = new XMLResourceModuleSet.Dependencies(modules, pathTemplates, routes, hooks, null, resourceGenerators);
        this.dispatchableDependencies = dispatchableDependencies;
        this.resources = resources;
        this.apiDescriptions = apiDescriptions;
    }
    
    /**
     * All the paths given go into one delegate, and with no paths the builder is built empty. An
     * IOException while reading any resource ends the whole call.
     */
    public ResourceModuleDelegate using(String...resourceModules) throws IOException{
        ResourceModuleDelegate.Builder builder = new ResourceModuleDelegate.Builder(resourceModuleDependencies, dispatchableDependencies);
        for (String resourcePath : resourceModules) {
            Resource resource = resources.get(resourcePath);
            // The stream is closed as soon as builder.add returns, so the builder must finish
            // reading the content inside that call.
            try (InputStream content = resource.inputStream()) {
                APIDescription api = belongsTo(resourcePath);
                builder.add(api, content);
            }
        }
        ResourceModuleDelegate delegate = builder.build();
        return delegate;
    }
    
    /**
     * Checks each API's admin, CDB-only admin and regular module paths in the order names()
     * returns, and the first API that lists the path wins. When none matches it returns null, and
     * that null is passed on to builder.add.
     */
    private APIDescription belongsTo(String resourcePath) {
        for (String apiName : apiDescriptions.names()) {
            APIDescription api = apiDescriptions.api(apiName);
            if (api.adminModulePaths().contains(resourcePath) ||
                api.cdbOnlyAdminModulePaths().contains(resourcePath) ||
                api.modulePaths().contains(resourcePath)) {
                return api;
            }
        }
        return null;
    }



}
