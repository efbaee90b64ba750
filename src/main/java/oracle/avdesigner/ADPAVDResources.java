/*
 * Serves static files packaged on the class path under "adpavd-content/" at URLs below /_adpavd/,
 * and is active only when the feature.sdw flag is enabled. The constructor builds a resource
 * container rooted at that folder and wraps it in an HTTP resource handler tied to the "_adpavd"
 * base path. Each GET request is passed unchanged to that handler, which writes the whole
 * response.
 */
package oracle.avdesigner;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Provides
@Dispatches({@PathTemplate(value = "/_adpavd/:resourcePath*", overlaps = true), @PathTemplate("/_adpavd/")}) 
@EnabledBy("feature.sdw")
public class ADPAVDResources extends HttpServletBase {
	
    final private HttpResourceHandler httpResources;
    
    private static final long serialVersionUID = -7142806878758849926L;

    @Inject
    ADPAVDResources(ClassLoaderResources classLoaderResources, HttpResources httpResources, PathTemplates pathTemplates) {
    	// The "adpavd-content/" base means a requested resource is looked up inside that
    	// class-path folder.
    	Resources resources = ResourcesContainer.builder(classLoaderResources).base("adpavd-content/").build();
        this.httpResources = httpResources.serve(resources).basePath("_adpavd").build();
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	// Only GET is overridden, so other methods fall back to the base servlet's handling.
    	httpResources.service(req, resp);
    }
}
