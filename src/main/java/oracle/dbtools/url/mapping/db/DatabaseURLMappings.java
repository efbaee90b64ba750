package oracle.dbtools.url.mapping.db;

import javax.inject.Inject;

import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.url.mapping.RequestMappers;

/**
 * Makes database URL mappings over the data sources of a {@link DataSources} provider, which only
 * a cloud (pool-config) deployment has; without one this is not available.
 */
@Provides
public class DatabaseURLMappings {

	/**
	 * Package-private constructor: instances come only from injection, which must supply a
	 * DataSources provider.
	 */
	@Inject
	DatabaseURLMappings(DatabaseURLMappingDependencies deps, DataSources dataSources) {
		this.deps = deps;
		this.dataSources = dataSources;
	}

	public RequestMappers requestMappers() {
		return deps.requestMappers;
	}

	public DataSources dataSources() {
		return dataSources;
	}

	/**
	 * Each call asks the deployment's data sources for a mapping builder.
	 */
	public DatabaseURLMapping.Builder builder() {
		return dataSources.mappingBuilder();
	}

	/**
	 * The data sources of the deployment.
	 */
	public interface DataSources {
		DataSourceTarget.Builder builder(PoolType type, String pool);

		DatabaseURLMapping.Builder mappingBuilder();
	}

	private final DatabaseURLMappingDependencies deps;
	private final DataSources dataSources;
}
