package oracle.dbtools.plugin.api.pagination;

/**
 * The page a client asked for. A request carries it as the attribute named after this class.
 * Each value is -1 when not given.
 */
public interface PaginationContext {

	/**
	 * @return the most rows on the page
	 */
	long limit();

	/**
	 * @return the position of the page's first row, 0 for the first row
	 */
	long itemOffset();

	/**
	 * @return the number of the page, 0 for the first page
	 */
	long pageOffset();
}
