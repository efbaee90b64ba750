package oracle.dbtools.rest.metadata.catalog.swagger;

import javax.servlet.http.HttpServletRequest;

/**
 * A writer of a catalog document that says whether it answers a request.
 */
public interface CatalogVerfiable {

	/**
	 * @return true when this writer's form of the document is the one the request asks for
	 */
	boolean canTransformRequest(HttpServletRequest request);
}
