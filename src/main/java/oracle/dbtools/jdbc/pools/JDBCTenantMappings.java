/*
 * An application-scoped factory that builds root tenant mappings from pool locators and turns
 * database tenant mappings back into JDBC data sources. Each mapping pairs a request mapper with a
 * pool resolver drawn from the shared pool cache and carries the locator's tenant, or null if the
 * locator has none.
 */
package oracle.dbtools.jdbc.pools;

import javax.inject.Inject;

import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.db.DatabaseTenantMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingDependencies;
import oracle.dbtools.url.mapping.db.JDBCDataSourceImpl;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;

@Provides
@ApplicationScoped
public class JDBCTenantMappings {
	
	private final DatabaseURLMappingDependencies deps;
	private final JDBCPoolCache poolCache;

	@Inject
	public JDBCTenantMappings(final DatabaseURLMappingDependencies deps, final JDBCPoolCache poolCache) {
		this.deps = deps;
		this.poolCache = poolCache;
	}

	
	/**
	 * Only mappings that extend DatabaseTenantMappingBase have a target to wrap, together with the
	 * authenticated schemas; any other mapping type throws IllegalArgumentException.
	 */
	public JDBCDataSource dataSource(final TenantMapping mapping) {
		if (mapping instanceof DatabaseTenantMappingBase) {
			return new JDBCDataSourceImpl(((DatabaseTenantMappingBase) mapping).target(), deps.authenticatedSchemas);
		}
		else {
			throw new IllegalArgumentException();
		}
	}
	
	public JDBCTenantMapping mapping(final RequestMapper mapper, final JDBCPoolLocator locator) {
		final JDBCPoolResolver pool = JDBCPoolResolver.of(poolCache, locator);
		final JDBCPoolURLMapping target = new JDBCPoolURLMapping(deps, mapper, locator.id(), pool);
		final TenantIdentifier tenant = locator.tenant().orElse(null);
		return new JDBCTenantMapping(deps.log, tenant, target, true);
	}
	
	public JDBCTenantMapping mapping(final TenantMappingIdentifier id, final JDBCPoolLocator locator) {
		// The identifier derives its mapper from the any-path mapper, and the result is passed to
		// the mapper-based overload.
		RequestMapper mapper = id.modify(deps.requestMappers.anyPath());
		return mapping(mapper, locator);
	}
}
