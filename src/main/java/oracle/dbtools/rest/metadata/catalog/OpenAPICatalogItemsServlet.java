package oracle.dbtools.rest.metadata.catalog;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.rest.metadata.catalog.swagger.OpenAPIModelGenerator;
import oracle.dbtools.rest.metadata.catalog.swagger.SwaggerModelGenerator;

/**
 * Serves the OpenAPI document of a published module at {@code open-api-catalog/<base path>} (or of
 * one of its templates, below that): OpenAPI 3 when the request accepts an OpenAPI media type (as
 * the metadata catalog's alternate link names it), else Swagger 2. {@code ?pretty=true} indents it.
 */
@Provides
@Dispatches(@PathTemplate("/open-api-catalog/:path*"))
public class OpenAPICatalogItemsServlet extends HttpServlet {

	@Inject
	public OpenAPICatalogItemsServlet(OpenAPIModelGenerator openApi, SwaggerModelGenerator swagger) {
		this.openApi = openApi;
		this.swagger = swagger;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// OpenAPI is tried first. Swagger answers every other request, whatever it accepts, so any
		// request still gets a document.
		if (openApi.canTransformRequest(request)) {
			// pretty is null when the parameter is absent; both generators receive it as raw text.
			openApi.handleMetadata(request, response, request.getParameter("pretty"));
		} else {
			swagger.handleMetadata(request, response, request.getParameter("pretty"));
		}
	}

	private final OpenAPIModelGenerator openApi;

	private final SwaggerModelGenerator swagger;

	private static final long serialVersionUID = 1L;
}
