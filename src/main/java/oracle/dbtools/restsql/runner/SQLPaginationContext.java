/*
 * Holds an immutable page request built through Builder. The limit, item offset and page offset
 * are copied once at build() and only read afterwards. Any value the builder never sets stays -1,
 * so a builder given only limit(25) yields itemOffset() and pageOffset() of -1.
 */
package oracle.dbtools.restsql.runner;

import oracle.dbtools.plugin.api.pagination.PaginationContext;

/**
 * The page of rows a REST-enabled SQL request asks for: an item offset and a limit, -1 when not
 * given.
 */
public class SQLPaginationContext implements PaginationContext {

	private SQLPaginationContext(Builder builder) {
		limit = builder.limit;
		itemOffset = builder.itemOffset;
		pageOffset = builder.pageOffset;
	}

	@Override
	public long limit() {
		return limit;
	}

	@Override
	public long itemOffset() {
		return itemOffset;
	}

	@Override
	public long pageOffset() {
		return pageOffset;
	}

	public static class Builder {
		public Builder limit(long limit) {
			this.limit = limit;
			return this;
		}

		public Builder itemOffset(long itemOffset) {
			this.itemOffset = itemOffset;
			return this;
		}

		public Builder pageOffset(long pageOffset) {
			this.pageOffset = pageOffset;
			return this;
		}

		public PaginationContext build() {
			return new SQLPaginationContext(this);
		}

		private long limit = -1;
		private long itemOffset = -1;
		private long pageOffset = -1;
	}

	private final long limit;
	private final long itemOffset;
	private final long pageOffset;
}
