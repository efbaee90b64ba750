/*
 * Serves files bundled on the class path under adpodimp-content/ for request paths under
 * /_adpodimp, only when feature.sdw enables it; the constructor builds one resource handler, and
 * each GET request is handed to it.
 */
package oracle.odimp;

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
 * The wildcard template matches nested paths below /_adpodimp/, and the second template matches
 * the bare root path.
 */
@Dispatches({@PathTemplate(value = "/_adpodimp/:resourcePath*", overlaps = true), @PathTemplate("/_adpodimp/")})
@EnabledBy("feature.sdw")
@Provides
public class AAPODIMPResources extends HttpServletBase {
    private final HttpResourceHandler httpResources;

    private static final long serialVersionUID = -8907365415148532729L;

    @Inject
    AAPODIMPResources(ClassLoaderResources classLoaderResources, HttpResources httpResources,
                      PathTemplates pathTemplates) {
        Resources resources = ResourcesContainer.builder(classLoaderResources).base("adpodimp-content/").build();
        // Links the _adpodimp URL prefix to the content root built on the line above.
        this.httpResources = httpResources.serve(resources).basePath("_adpodimp").build();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Only GET is overridden here, and the shared handler writes the response.
        this.httpResources.service(req, resp);
    }
}
