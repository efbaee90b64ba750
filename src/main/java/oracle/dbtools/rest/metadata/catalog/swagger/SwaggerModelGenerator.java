package oracle.dbtools.rest.metadata.catalog.swagger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.json.JSONIOException;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Module;
import oracle.dbtools.rest.metadata.catalog.swagger.model.TransformedURIEntity;

/**
 * Provides the Swagger generation contract
 *
 */
public interface SwaggerModelGenerator extends CatalogVerfiable {

    /**
     * Generates metadata for all requests
     * 
     * @param request  - The HTTP/S Request
     * @param response - The HTTP/S Response
     * @param pretty   - Is pretty JSON required
     */
    public void handleMetadata(HttpServletRequest request, HttpServletResponse response, String pretty)
            throws IOException;

    /**
     * Transforms the URI part of the request to a URI target
     *
     * @param uriTemplate - The target URI template
     * @return URI
     */
    public TransformedURIEntity transformToOpenAPIUri(String uriTemplate);

    /**
     * Outputs the JSON Swagger document
     * 
     * @param request      - The HTTP/S Request
     * @param response     - The HTTP/S Response
     * @param targetModule - The target module for the specification
     * @throws JSONIOException If JSON output fails
     * @throws IOException     If IO fails
     */
    public void writeJSONSwagger(final HttpServletRequest request, final HttpServletResponse response,
            final Module targetModule) throws JSONIOException, IOException;
}
