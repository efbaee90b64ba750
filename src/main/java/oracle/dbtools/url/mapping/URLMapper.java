package oracle.dbtools.url.mapping;

import javax.servlet.ServletRequest;

/**
 * Gives the URL mapping of a request.
 */
public interface URLMapper {
	/**
	 * @return the mapping, null when this mapper does not handle the request
	 */
	URLMapping map(ServletRequest request);
}
