package oracle.dbtools.plugin.api.pagination;

/**
 * How a path template's collection is paged.
 */
public enum PaginationStrategy {
	/**
	 * NONE and NOT_PAGINATED are distinct values. PathTemplate defaults to NONE.
	 */
	NONE, NOT_PAGINATED, PAGE_OFFSET, ITEM_OFFSET
}
