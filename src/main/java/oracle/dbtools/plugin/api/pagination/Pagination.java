package oracle.dbtools.plugin.api.pagination;

import javax.servlet.http.HttpServletRequest;

/**
 * Pages the results of a request.
 */
public interface Pagination {

	/**
	 * @param request    the request; its attribute named after {@link PaginationContext} holds the
	 *                   page the client asked for, if any
	 * @param pagination how the resource is paged
	 * @return the page being produced
	 */
	PaginationState startPagination(HttpServletRequest request, PaginationMetadata pagination);
}
