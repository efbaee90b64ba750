package oracle.dbtools.jdbc.pools;

import java.util.Optional;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.jdbc.DataSourceConfigurator;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Where a pool's settings come from: its identifier, its settings and what completes them.
 */
public interface JDBCPoolLocator {

	/**
	 * JDBCPool reads its db.* settings from here, including URL parts, user and password.
	 */
	Configuration conf();

	/**
	 * JDBCPoolCache keys pools by this, so locators with equal ids share one pool.
	 */
	DataSourceIdentifier id();

	/**
	 * @return what sets the credentials on the pool's data source, empty when the settings hold them
	 */
	default Optional<DataSourceConfigurator> configurator() {
		return Optional.empty();
	}

	/**
	 * @return the tenant the pool serves, empty for none
	 */
	default Optional<TenantIdentifier> tenant() {
		return Optional.empty();
	}

	/**
	 * @return what adds the pool's resource modules and privileges
	 */
	default JDBCPoolFilter poolFilter() {
		// With all defaults, the pool gets no configurator, no tenant and no changes.
		return JDBCPoolFilter.NONE;
	}
}
