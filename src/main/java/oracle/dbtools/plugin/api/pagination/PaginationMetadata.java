package oracle.dbtools.plugin.api.pagination;

/**
 * How a resource is paged: its strategy and the rows on a page when the client names none.
 */
public interface PaginationMetadata {

	/**
	 * Not paged: the statement is left as it is and a request's page is not refused.
	 */
	PaginationMetadata NOT_PAGINATED = of(PaginationStrategy.NONE, Long.MAX_VALUE);

	PaginationStrategy type();

	/**
	 * @return the rows on a page when the client names no limit
	 */
	long limit();

	/**
	 * Type and limit are kept exactly as given, with no checks; a zero or negative limit passes
	 * through.
	 */
	static PaginationMetadata of(PaginationStrategy type, long limit) {
		return new PaginationMetadata() {
			@Override
			public PaginationStrategy type() {
				return type;
			}

			@Override
			public long limit() {
				return limit;
			}

			@Override
			public String toString() {
				// Gives text such as "ITEM_OFFSET 25".
				return type + " " + limit;
			}
		};
	}
}
