/*
 * Serves static files packaged on the class path under the adpanalytics-content/ folder at the
 * /_adpanalytics/ URL space. The constructor builds a resource container over the injected
 * class-loader resources and wraps it in an HTTP resource handler with the matching base path. GET
 * requests are then handed straight to that handler.
 */
package oracle.analytics;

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
 * Two routes are registered: the folder root itself, and any deeper path captured as resourcePath.
 * So both /_adpanalytics/ and /_adpanalytics/css/app.css reach this servlet.
 */
@Dispatches(
    value = { // Service Path
        @PathTemplate ( value = "/_adpanalytics/:resourcePath*"
                      , overlaps = true)
        // root dir
        , @PathTemplate ( value = "/_adpanalytics/")
    }
)
@EnabledBy("feature.sdw")
@Provides
public class AAPAnalyticsResources extends HttpServletBase {

    private final HttpResourceHandler httpResources;

    @Inject
    AAPAnalyticsResources(ClassLoaderResources classLoaderResources,
                                HttpResources httpResources,
                                PathTemplates pathTemplates) {
        ResourcesContainer.Builder builder = ResourcesContainer.builder(classLoaderResources);
        Resources resources = builder.base("adpanalytics-content/").build();
        // Keep this base path in step with the route prefix in the annotations above, because the
        // two are stated separately.
        this.httpResources = httpResources.serve(resources).basePath("_adpanalytics").build();
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp)
        throws ServletException, IOException {

        // Serve the static content through the http resources handler
        this.httpResources.service(req, resp);
    }

    private static final long serialVersionUID = -8907365415148532729L;
}
