package oracle.dbtools.rest.metadata.catalog.swagger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.json.JSONIOException;
import oracle.dbtools.rest.metadata.catalog.swagger.model.TransformedURIEntity;

/**
 * Implementations render a resource module as an OpenAPI (Swagger) JSON definition.
 */
public interface OpenAPIModelGenerator extends CatalogVerfiable {

	/** 
	 * Process a swagger request to generate the definition for the module.
	 * 
	 * @throws IOException 
	 */
	void handleMetadata(HttpServletRequest request, HttpServletResponse response, String string) throws IOException;

	/**
	 * Transform the URI provided / need to calculate the Swagger object to render.
	 * 
	 * @param requestURI The swagger generate request string, typically this is the same as the request URI expect is has
	 *                      the swagger end point removed so that we can strip the pattern in order to search for a module, template or handler endpoint.
	 *
	 * @return a #TransformedURIEntity instance including the entity and the remaining URI (prefix).
	 */
	TransformedURIEntity transformToOpenAPIUri(String requestURI);

	/**
	 * Write out the Swagger model on a module.
	 * 
	 * @param request The HttpServletRequest being served.
	 * @param response The HttpServletResponse to write the model back to.
	 * @param module The module instance to generate a definition for.
	 * @throws IOException
	 * @throws JSONIOException
	 */
	void writeJSONSwagger(HttpServletRequest request, HttpServletResponse response,
			oracle.dbtools.rest.metadata.catalog.swagger.model.Module module) throws JSONIOException, IOException;
}
