/*
 * Hands out a new builder for each of the three JSON renderers on every call, all sharing the
 * injected JSON streams; only the collection builder also takes the pagination and resource
 * identifiers, which it uses to leave out the paging column and to encode each item's self link.
 */
package oracle.dbtools.rest.resource.jdbc;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.rest.resource.ResourceIdentifiers;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Makes the resources that render query results and call results as JSON.
 */
@Provides
public class JDBCCollectionResources {

	@Inject
	public JDBCCollectionResources(JSONStreams json, JDBCPagination pagination, ResourceIdentifiers ids) {
		this.json = json;
		this.pagination = pagination;
		this.ids = ids;
	}

	public JDBCCollectionResource.Builder collection() {
		return new JDBCCollectionResource.Builder(json, pagination, ids);
	}

	public JDBCItemResource.Builder item() {
		return new JDBCItemResource.Builder(json);
	}

	public JDBCCallableItemResource.Builder callItem() {
		return new JDBCCallableItemResource.Builder(json);
	}

	private final ResourceIdentifiers ids;
	private final JSONStreams json;
	private final JDBCPagination pagination;
}
