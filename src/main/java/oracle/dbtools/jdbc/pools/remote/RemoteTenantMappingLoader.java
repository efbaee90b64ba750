/*
 * Resolves a tenant mapping only while the configuration context reports the REMOTE state. It
 * builds a pool locator whose settings are the global settings and whose identity is the fixed
 * pool POOL. It then asks the tenant mappings for a mapping of that locator, matched against any
 * request path. The id argument is never read, so in the remote state every lookup is answered
 * from the same settings and pool identity.
 */
package oracle.dbtools.jdbc.pools.remote;

import java.io.IOException;
import java.util.Optional;

import javax.inject.Inject;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationContext.ConfigurationState;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

/**
 * Maps every request to the one pool of a remote configuration ({@code config.url}): the remote
 * settings are that pool's settings. Other configurations are left to the other loaders.
 */
@Provides
@ApplicationScoped
@Priority(1100)
public class RemoteTenantMappingLoader implements TenantMappingLoader {

	@Inject
	RemoteTenantMappingLoader(ConfigurationContext context, JDBCTenantMappings tenantMappings,
			RequestMappers requestMappers) {
		this.context = context;
		this.tenantMappings = tenantMappings;
		this.requestMappers = requestMappers;
	}

	@Override
	public Optional<TenantMapping> load(TenantMappingIdentifier id) throws IOException {
		// Any state other than REMOTE gives an empty result.
		if (context.state() != ConfigurationState.REMOTE) {
			return Optional.empty();
		}
		// The global settings are read once per load and captured by the anonymous locator, which
		// hands out that same object for as long as the mapping keeps it.
		final Configuration conf = context.globalSettings();
		final JDBCPoolLocator locator = new JDBCPoolLocator() {
			@Override
			public Configuration conf() {
				return conf;
			}

			@Override
			public DataSourceIdentifier id() {
				return POOL;
			}
		};
		return Optional.of(tenantMappings.mapping(requestMappers.anyPath(), locator));
	}

	/**
	 * Shared by every mapping this loader creates: the pool is named "default" and typed LOCAL,
	 * although its settings come from the remote configuration.
	 */
	private static final DataSourceIdentifier POOL = DataSourceIdentifier.builder("default").poolType(PoolType.LOCAL)
			.build();

	private final ConfigurationContext context;
	private final JDBCTenantMappings tenantMappings;
	private final RequestMappers requestMappers;
}
