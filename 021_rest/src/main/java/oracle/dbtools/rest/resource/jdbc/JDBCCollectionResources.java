package oracle.dbtools.rest.resource.jdbc;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;

/**
 * Makes the resources that render query results and call results as JSON.
 */
@Provides
public class JDBCCollectionResources {

	@Inject
	public JDBCCollectionResources(JSONStreams json) {
		this.json = json;
	}

	public JDBCItemResource.Builder item() {
		return new JDBCItemResource.Builder(json);
	}

	public JDBCCallableItemResource.Builder callItem() {
		return new JDBCCallableItemResource.Builder(json);
	}

	private final JSONStreams json;
}
