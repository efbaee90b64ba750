package oracle.dbtools.rest.resource.pagination.impl;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;

/**
 * The page asked for by a request's {@link PaginationContext} (none: the first page), within the
 * resource's pagination and the maximum rows.
 */
class PaginationStateImpl implements PaginationState {

	PaginationStateImpl(HttpServletRequest request, PaginationContext ctx, long maximumLimit,
			PaginationMetadata pagination) {
		// Limit and offset share one cap. Page 3 with a requested limit of 50000 and maximum 10000
		// gives limit 10000 and offset 30000.
		this.limit = PaginationProvider.limit(ctx, pagination, maximumLimit);
		this.offset = PaginationProvider.offset(ctx, pagination, maximumLimit);
	}

	@Override
	public long limit() {
		return limit;
	}

	@Override
	public long offset() {
		return offset;
	}

	@Override
	public String toString() {
		return "offset " + offset + ", limit " + limit;
	}

	private final long limit;
	private final long offset;
}
