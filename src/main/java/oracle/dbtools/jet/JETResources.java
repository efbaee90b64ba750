/*
 * Serves files bundled on the class path under "jet-content/" in reply to GET requests beneath
 * /_/jet/. The constructor roots a resource container at that prefix and wraps it in an HTTP
 * handler with base path "_/jet". The handler is built once and reused for every request that
 * doGet passes to it.
 */
package oracle.dbtools.jet;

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
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * The wildcard template matches deeper resource paths, while the second one covers the bare
 * /_/jet/ root.
 */
@Provides
@Dispatches({@PathTemplate(value="/_/jet/:resourcePath*"), @PathTemplate(value="/_/jet/")})
public class JETResources extends HttpServletBase {

  private final HttpResourceHandler httpResources;

  @Inject
  JETResources(final ClassLoaderResources classLoaderResources,
      final HttpResources httpResources,
      final PathTemplates pathTemplates,
      final IOStreams streams) {
      // Lookups resolve against the "jet-content/" prefix, so a request for /_/jet/app.js reads
      // jet-content/app.js.
      Resources resources = ResourcesContainer
          .builder(classLoaderResources)
          .base("jet-content/")
          .build();
      // This base path must match the dispatched URL prefix, or request paths will not line up
      // with the resource names.
      this.httpResources = httpResources.serve(resources)
          .basePath("_/jet")
          .build();
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // Only GET is overridden here.
    httpResources.service(req, resp);

  }


  private static final long serialVersionUID = -538044922130362534L;


}
