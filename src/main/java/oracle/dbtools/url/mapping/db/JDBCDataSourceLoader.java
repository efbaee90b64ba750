package oracle.dbtools.url.mapping.db;

import java.util.Optional;

import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;

/**
 * Hands out the data source of a tenant; loaders that hand out none keep the defaults.
 */
public interface JDBCDataSourceLoader {

	/**
	 * Both defaults are empty, so an implementation overrides only what it provides.
	 */
	default Optional<JDBCDataSource> dataSource(TenantMappingIdentifier id) {
		return Optional.empty();
	}

	default Optional<JDBCDataSource> defaultDataSource() {
		return Optional.empty();
	}
}
