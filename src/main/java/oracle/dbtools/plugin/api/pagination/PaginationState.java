package oracle.dbtools.plugin.api.pagination;

/**
 * The page being produced for a request.
 */
public interface PaginationState {

	/**
	 * @return the most rows on the page
	 */
	long limit();

	/**
	 * @return the position of the page's first row, 0 for the first row
	 */
	long offset();
}
