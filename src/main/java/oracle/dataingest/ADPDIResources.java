/*
 * Serves static content bundled on the classpath under adpdi-content/ to GET requests whose path
 * starts with /_adpdi/, and is switched on by the feature.sdw setting. The constructor roots a
 * resource container at that folder and wraps it in a handler whose base path is _adpdi. doGet
 * then hands every request to that handler.
 */
package oracle.dataingest;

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

/**
 * Servlet for serving static content under /_adpdi/ (ADPDI)
 */
@Provides
@EnabledBy("feature.sdw")
@Dispatches(value = {@PathTemplate(value = "/_adpdi/:resourcePath*", overlaps = true), @PathTemplate(value = "/_adpdi/")})
public class ADPDIResources extends HttpServletBase {

    // Built once in the constructor and shared by every request, so the servlet keeps no
    // per-request state of its own.
    private final HttpResourceHandler httpResources;
    private static final long serialVersionUID = -7142806878758849926L;

    @Inject
    ADPDIResources(ClassLoaderResources classLoaderResources, HttpResources httpResources, PathTemplates pathTemplates) {
        Resources resources = ResourcesContainer.builder(classLoaderResources)
                                                .base("adpdi-content/").build();


        // The base path ties request URLs under /_adpdi to the container rooted at adpdi-content/.
        this.httpResources = httpResources.serve(resources).basePath("_adpdi").build();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      // The handler finds the requested resource and writes the whole response.
      httpResources.service(req, resp);
    }
}
